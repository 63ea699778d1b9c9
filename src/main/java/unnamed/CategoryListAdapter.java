package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solravex.imemodule.data.theme.Theme;
import com.solravex.imemodule.data.theme.ThemeManager;

/** 妙语's categories (prologue_cate titles); the selected one is drawn in the accent colour. */
public final class CategoryListAdapter extends ArrayAdapter<Object> {
    public final int resource;
    public int selectedPosition = 0;

    public CategoryListAdapter(Context context, int resource, JSONArray items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        TextView title = (TextView) view;
        Theme theme = ThemeManager.getCurrentTheme();
        title.setText(((JSONObject) getItem(position)).getString("title"));
        title.setTextColor(position == selectedPosition ? theme.getAccentColor() : theme.getTextColor());
        return view;
    }
}
