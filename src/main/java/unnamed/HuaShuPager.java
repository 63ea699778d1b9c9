/*
 * Splits a JSON array into pages of at most nine items and builds one grid layout per page. Each
 * page's item count is recorded at the same index as its grid, and each grid gets a callback
 * wrapping this pager.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.solravex.imemodule.gridlayout.HuaShuGridLayout;

import java.util.ArrayList;
import java.util.List;

public final class HuaShuPager {

    public static final int ITEMS_PER_PAGE = 9;
    public final ArrayList<HuaShuGridLayout> gridViews = new ArrayList<>();
    public final ArrayList<Integer> itemCounts = new ArrayList<>();
    public final Context context;
    public GridPage pager;
    public HuaShuPager(JSONArray itemList, Context context, InputView inputView) {
        this.context = context;

        // With a null list, both gridViews and itemCounts stay empty.
        if (itemList == null) {
            return;
        }

        List<List<Object>> chunks = new ArrayList<>();
        // Ceiling division: 20 items give 3 pages holding 9, 9 and 2 items, and 0 items give no
        // pages.
        int totalPages = (int)Math.ceil((double)itemList.size() / ITEMS_PER_PAGE);
        for (int i = 0; i < totalPages; i++) {
            int start = i * ITEMS_PER_PAGE;
            int end = Math.min(start + ITEMS_PER_PAGE, itemList.size());
            chunks.add(itemList.subList(start, end));
        }
        for (int i = 0; i < chunks.size(); i++) {
            List chunk = chunks.get(i);
            HuaShuGridLayout layout = new HuaShuGridLayout(inputView);
            layout.setItemList(chunk);

            gridViews.add(layout);
            // itemCounts stays index-aligned with gridViews, one entry per page.
            itemCounts.add(chunk.size());

            // Each page's grid gets its own ListenerWrapper around this pager.
            layout.setLoadAiCallback(new ListenerWrapper(this));
        }
    }
}
