package unnamed;

/** The 话术 panel's page of grids, set on its HuaShuPager once the grids are shown. */
public final class ItemsChangeHandler implements GridPage {
    public final HuaShuPanel layout;

    public ItemsChangeHandler(HuaShuPanel layout) {
        this.layout = layout;
    }

    @Override
    public HuaShuPanel getLayout() {
        return layout;
    }
}
