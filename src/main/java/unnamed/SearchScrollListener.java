package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Loads the next page of the search results once the list is scrolled to its end, while paging is
 * on.
 */
public final class SearchScrollListener extends RecyclerView.OnScrollListener {
    public final SearchPanel panel;

    public SearchScrollListener(SearchPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 && !recyclerView.canScrollVertically(1) && panel.adapter.enabled && !panel.loading) {
            panel.loadPage(panel.currentPage + 1);
        }
    }
}
