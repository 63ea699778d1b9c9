/*
 * Span lookup for a grid whose adapter puts its own items ahead of a wrapped adapter's items. The
 * adapter's own items, and positions past both lists, take the full span count. Positions that
 * belong to the wrapped adapter use the fallback lookup, or one span if there is none.
 */
package unnamed;

import androidx.recyclerview.widget.GridLayoutManager;

public final class HeaderAwareSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final SettingsAdapter adapter;
    public final GridLayoutManager layoutManager;
    public final GridLayoutManager.SpanSizeLookup fallbackLookup;

    public HeaderAwareSpanSizeLookup(SettingsAdapter adapter, GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup fallbackLookup) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
        this.fallbackLookup = fallbackLookup;
    }

    @Override
    public final int getSpanSize(int position) {
        SettingsAdapter listAdapter = this.adapter;
        // With 2 own items and 5 wrapped ones, positions 2 to 6 go to the fallback, while 0, 1 and
        // 7 return getSpanCount().
        if ((0 > position || position >= listAdapter.items.size()) && position < listAdapter.items.size() + listAdapter.wrapped.getItemCount()) {
            GridLayoutManager.SpanSizeLookup lookup = this.fallbackLookup;
            return lookup != null ? lookup.getSpanSize(position) : 1;
        }
        return this.layoutManager.getSpanCount();
    }
}
