package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;

/**
 * Takes AiConfigFetchTask's result on the main thread: a 200 whose body has the catalogue's data is
 * kept in prefs "data" under "ai_huashu", where HuaShuPanel's poll finds it.
 */
public final class AiResultHandler extends Handler {
    public final ResultHolder holder;
    public final Context context;

    public AiResultHandler(ResultHolder holder, Looper looper, Context context) {
        super(looper);
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        if (holder.statusCode != 200 || holder.response == null || holder.response.isEmpty()) {
            return;
        }
        try {
            JSONObject res = JSONObject.parseObject(holder.response);
            if (res.getJSONObject("data") == null || res.getJSONObject("data").getJSONArray("type_list") == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("ai_huashu", holder.response).apply();
    }
}
