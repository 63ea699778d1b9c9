package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** A tap on a 话术 type chip: the grids show that type's items. */
public final class TypeClickHandler {
    public final HuaShuPanel panel;

    public TypeClickHandler(HuaShuPanel panel) {
        this.panel = panel;
    }

    public void onClick(int index) {
        if (index < 0 || index >= HuaShuPanel.types.size() || panel.panelView == null) {
            return;
        }
        int typeId = ((TypeItem) HuaShuPanel.types.get(index)).id;
        JSONArray shown = new JSONArray();
        for (int i = 0; i < HuaShuPanel.items.size(); i++) {
            JSONObject item = HuaShuPanel.items.getJSONObject(i);
            if (item.getIntValue("type_id") == typeId) {
                shown.add(item);
            }
        }
        panel.setupItems(panel.panelView, shown);
    }
}
