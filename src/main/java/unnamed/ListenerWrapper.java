package unnamed;

import com.solravex.imemodule.gridlayout.HuaShuCallback;

/** A 话术 grid's callback: the pager that made the grid. */
public final class ListenerWrapper implements HuaShuCallback {
    public final HuaShuPager target;

    public ListenerWrapper(HuaShuPager target) {
        this.target = target;
    }
}
