package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.solravex.imemodule.gridlayout.BanghuifuGridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The 帮回复 grids: the init data's "styles" in grids of nine, index-aligned with their item counts.
 * BangHuifuKeyboard lays them out and binds dataSource.
 */
public final class StyleGridPager {
    public final ArrayList<BanghuifuGridLayout> gridLayouts = new ArrayList<>();
    public final ArrayList<Integer> itemCounts = new ArrayList<>();
    public final Context context;
    public BanghuifuDataSource dataSource;

    public StyleGridPager(JSONObject initData, Context context, InputView host) {
        this.context = context;
        for (List<JSONObject> chunk : StyleAdapter.styleGrids(initData)) {
            BanghuifuGridLayout layout = new BanghuifuGridLayout(host);
            layout.setItemList(chunk);
            layout.setLoadAiCallback(new GridLayoutAdapter(this));
            gridLayouts.add(layout);
            itemCounts.add(chunk.size());
        }
    }
}
