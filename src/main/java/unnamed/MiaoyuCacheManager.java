package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * The 妙语 opening lines by category: the server's replies (prologue_url, page 1 of a type_id) kept
 * in prefs "miaoyu_cache" per URL and category. A reply younger than ten minutes is fresh; a saved
 * one is announced with the MIAOYU_CACHE_UPDATED broadcast (MiaoyuCacheReceiver).
 */
public final class MiaoyuCacheManager {
    public static final long FRESH_MILLIS = 10 * 60 * 1000L;
    public static final String ACTION_UPDATED = "com.solravex.imemodule.action.MIAOYU_CACHE_UPDATED";

    public interface Callback {
        void onResult(CacheResult result);
    }

    private static MiaoyuCacheManager instance;
    private final Context context;
    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MiaoyuCacheManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences("miaoyu_cache", Context.MODE_PRIVATE);
    }

    public static synchronized MiaoyuCacheManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new MiaoyuCacheManager(app);
        }
        return instance;
    }

    private static String key(int typeId, String url) {
        return (url == null ? "" : url) + "#" + typeId;
    }

    /** The saved reply of the category, or null. */
    public CacheEntry getCached(int typeId, String url) {
        String content = prefs.getString(key(typeId, url), null);
        if (content == null) {
            return null;
        }
        return new CacheEntry(content, prefs.getLong(key(typeId, url) + "#time", 0L));
    }

    public static boolean isFresh(CacheEntry entry, long now) {
        return entry != null && now - entry.savedAt >= 0 && now - entry.savedAt < FRESH_MILLIS;
    }

    /** Fetches the category on a worker thread; the callback gets the result on the main thread. */
    public void fetch(int typeId, JSONObject initData, Callback callback) {
        String url = initData.getString("prologue_url");
        new Thread(() -> {
            CacheResult result = request(typeId, url, initData);
            if (callback != null) {
                mainHandler.post(() -> callback.onResult(result));
            }
        }, "solraVexSDK-Miaoyu").start();
    }

    /** Fetches every category of the init data's prologue_cate whose saved reply is not fresh. */
    public void warmUp(JSONObject initData) {
        JSONArray categories = initData == null ? null : initData.getJSONArray("prologue_cate");
        if (categories == null || initData.getString("prologue_url") == null) {
            return;
        }
        for (int i = 0; i < categories.size(); i++) {
            int typeId = categories.getJSONObject(i).getIntValue("type_id");
            if (!isFresh(getCached(typeId, initData.getString("prologue_url")), System.currentTimeMillis())) {
                fetch(typeId, initData, null);
            }
        }
    }

    private CacheResult request(int typeId, String url, JSONObject initData) {
        if (!HttpUtil.isValidUrl(url)) {
            return new CacheResult(typeId, null, "初始化配置缺失，请重新进入后重试");
        }
        HttpURLConnection conn = null;
        try {
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            conn = HttpUtil.openConnection(url);
            conn.setRequestProperty("token", initData.getString("token"));
            conn.setRequestProperty("time", time);
            conn.setRequestProperty("key", ResultHolder.sign(time + initData.getString("salt")));
            conn.setRequestProperty("app", "keyboard");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(("page=1&type_id=" + typeId).getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            if (code == 519) {
                return new CacheResult(typeId, null, "您登录状态已失效，请重新登录哦");
            }
            if (code != 200) {
                return new CacheResult(typeId, null, "哎呀，发生了点问题，请重试一下呗");
            }
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
            }
            JSONObject reply = JSONObject.parseObject(body.toString());
            if (reply == null || reply.getIntValue("code") != 0 || reply.getJSONArray("data") == null) {
                return new CacheResult(typeId, null, reply == null ? "哎呀，发生了点问题，请重试一下呗" : String.valueOf(reply.getString("message")));
            }
            prefs.edit().putString(key(typeId, url), body.toString()).putLong(key(typeId, url) + "#time", System.currentTimeMillis()).apply();
            Intent updated = new Intent(ACTION_UPDATED).setPackage(context.getPackageName()).putExtra("type_id", typeId);
            context.sendBroadcast(updated);
            return new CacheResult(typeId, body.toString(), null);
        } catch (Exception e) {
            return new CacheResult(typeId, null, "网络异常，请稍后重试");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
