package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solravex.imemodule.data.theme.ThemeManager;

/** 妙语's lines of the chosen category (their "content"). */
public final class ContentListAdapter extends ArrayAdapter<Object> {
    public final int resource;

    public ContentListAdapter(Context context, int resource, JSONArray items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        TextView line = (TextView) view;
        line.setText(((JSONObject) getItem(position)).getString("content"));
        line.setTextColor(ThemeManager.getCurrentTheme().getTextColor());
        return view;
    }
}
