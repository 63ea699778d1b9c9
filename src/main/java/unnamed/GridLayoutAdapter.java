/*
 * Implements BanghuifuGridMarker and only stores the StyleGridPager it is given; it declares no
 * methods of its own.
 */
package unnamed;

import com.solravex.imemodule.gridlayout.BanghuifuGridMarker;

public final class GridLayoutAdapter implements BanghuifuGridMarker {
    public final StyleGridPager pager;

    public GridLayoutAdapter(StyleGridPager pager) {
        this.pager = pager;
    }
}
