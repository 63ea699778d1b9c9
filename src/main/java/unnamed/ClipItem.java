package unnamed;

/** One membership plan of member_config as MembershipPopup shows it. */
public final class ClipItem {
    public final String name;
    public final String discount;
    public final float price;
    public final String saveText;
    public final int productId;

    public ClipItem(String name, String discount, float price, String saveText, int productId) {
        this.name = name;
        this.discount = discount;
        this.price = price;
        this.saveText = saveText;
        this.productId = productId;
    }
}
