package unnamed;

/** A 话术 type chip: its title and the type_id of its items. */
public final class TypeItem {
    public final String title;
    public final int id;

    public TypeItem(String title, int id) {
        this.title = title;
        this.id = id;
    }
}
