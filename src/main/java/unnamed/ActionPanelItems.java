/*
 * Builds the list of action-panel entries. It returns the caller's JSON objects in their original
 * order, then two fixed entries: one tagged for sorting and one for the market.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public abstract class ActionPanelItems {
    public static final ArrayList<JSONObject> buildPanelItems(JSONArray items) {
        ArrayList<JSONObject> panelItems = new ArrayList<>();
        int i = 0;
        // A null array is accepted and yields a list holding only the two fixed entries.
        if (items != null) {
            int size = items.size();
            while (i < size) {
                JSONObject item = items.getJSONObject(i);
                // Null elements are skipped, so the index follows source positions rather than
                // output positions. For example, [a, null, b] gives a and b before the fixed
                // entries.
                if (item != null) {
                    panelItems.add(item);
                }
                i++;
            }
        }
        // The fixed entries are always appended last and are told apart by their "_panel_action"
        // value; both carry zero style and custom ids.
        JSONObject sortItem = new JSONObject();
        sortItem.put("_panel_action", "sort");
        sortItem.put("emoji", "");
        sortItem.put("title", "调整排序");
        sortItem.put("style_id", 0);
        sortItem.put("custom_id", 0);
        panelItems.add(sortItem);
        JSONObject marketItem = new JSONObject();
        marketItem.put("_panel_action", "market");
        marketItem.put("emoji", "");
        marketItem.put("title", "人设市场");
        marketItem.put("style_id", 0);
        marketItem.put("custom_id", 0);
        panelItems.add(marketItem);
        return panelItems;
    }
}
