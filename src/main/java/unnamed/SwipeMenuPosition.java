/*
 * Pairs a swipe menu with an index. The constructor takes a SwipeMenuLayout and stores it in a
 * SwipeMenuState field.
 */
package unnamed;

import com.solravex.imemodule.libs.recyclerview.SwipeMenuLayout;

/**
 * 滑动菜单项
 */
public final class SwipeMenuPosition {

    public final SwipeMenuState swipeMenu;

    public final int position;

    public SwipeMenuPosition(SwipeMenuLayout swipeMenu, int position) {
        this.swipeMenu = swipeMenu;
        this.position = position;
    }
}
