// Stand-in for the ByteDance ad conversion SDK: binds to the AppLog instance; converts nothing (no network).
package com.bytedance.ads.convert;

import android.content.Context;

import com.bytedance.applog.AppLogInstance;

public final class BDConvert {
    private static final BDConvert INSTANCE = new BDConvert();
    private Context context;
    private AppLogInstance appLog;

    public static BDConvert getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppLogInstance appLog) {
        this.context = context.getApplicationContext();
        this.appLog = appLog;
    }
}
