package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solravex.imemodule.gridlayout.BangRunseGridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The 帮润色 grids: the init data's "styles" in grids of nine, index-aligned with their item counts.
 * BangRunseContainer lays them out and binds dataSource.
 */
public final class StyleAdapter {
    public static final int ITEMS_PER_GRID = 9;
    public final ArrayList<BangRunseGridLayout> gridLayouts = new ArrayList<>();
    public final ArrayList<Integer> itemCounts = new ArrayList<>();
    public final Context context;
    public DataSource dataSource;

    public StyleAdapter(JSONObject initData, Context context, InputView host) {
        this.context = context;
        for (List<JSONObject> chunk : styleGrids(initData)) {
            BangRunseGridLayout layout = new BangRunseGridLayout(host);
            layout.setItemList(chunk);
            layout.setLoadAiCallback(new GridAdapterBinding(this));
            gridLayouts.add(layout);
            itemCounts.add(chunk.size());
        }
    }

    /** The init data's "styles" in grids of nine (none without styles); 帮回复 lays out the same grids. */
    public static List<List<JSONObject>> styleGrids(JSONObject initData) {
        List<List<JSONObject>> grids = new ArrayList<>();
        JSONArray styles = initData == null ? null : initData.getJSONArray("styles");
        for (int start = 0; styles != null && start < styles.size(); start += ITEMS_PER_GRID) {
            List<JSONObject> chunk = new ArrayList<>();
            for (int i = start; i < Math.min(start + ITEMS_PER_GRID, styles.size()); i++) {
                chunk.add(styles.getJSONObject(i));
            }
            grids.add(chunk);
        }
        return grids;
    }
}
