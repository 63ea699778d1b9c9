/*
 * Watches a panel's content list and reacts only when scrolling comes to rest; per-frame scroll
 * callbacks are ignored.
 */
package unnamed;

import android.widget.AbsListView;

public final class ListScrollListener implements AbsListView.OnScrollListener {
    public final MiaoyuPanel panel;
    public ListScrollListener(MiaoyuPanel panel) { this.panel = panel; }

    @Override public final void onScrollStateChanged(AbsListView absListView, int i) {
        // State 0 is the idle state, and last visible position equal to count - 1 means the bottom
        // row is shown, e.g. position 19 of 20 items.
        if (i == 0 && panel.contentList.getLastVisiblePosition() == panel.contentList.getCount() - 1) {
            panel.loading.getClass();
        }
    }
    @Override public final void onScroll(AbsListView absListView, int i, int i2, int i3) { }
}
