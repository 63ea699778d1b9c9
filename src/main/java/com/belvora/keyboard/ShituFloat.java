package com.belvora.keyboard;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

/**
 * The 识图 (screenshot analysis) float. Main keeps it, like FloatKeyboard, as a singleton with the
 * host's context and callback and hands it the host's config at init.
 */
public class ShituFloat {
    private static ShituFloat instance = null;
    public static Context mContext;
    private static JSCallback Callback;

    private String Token = "";
    private String salt = "";
    private int gender = 1;
    private volatile boolean initialized = false;

    private ShituFloat() {
    }

    /**
     * Like FloatKeyboard.getInstance: the context is kept from the first call, and a non-null
     * callback replaces the stored one.
     */
    public static ShituFloat getInstance(Context context, JSCallback callback) {
        if (instance == null) {
            instance = new ShituFloat();
            mContext = context;
        }
        if (callback != null) {
            Callback = callback;
        }
        return instance;
    }

    /** token is always taken (null when absent); salt and gender keep their values when absent. */
    public synchronized void init(JSONObject data) {
        if (data == null) {
            return;
        }
        this.Token = data.getString("token");
        if (data.containsKey("salt")) {
            this.salt = data.getString("salt");
        }
        if (data.containsKey("gender")) {
            this.gender = data.getInteger("gender");
        }
        this.initialized = true;
    }
}
