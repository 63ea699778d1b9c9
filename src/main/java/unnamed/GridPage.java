package unnamed;

/** The page of 话术 grids that HuaShuPager hands its grids' listener: the panel that shows them. */
public interface GridPage {
    HuaShuPanel getLayout();
}
