// Stand-in for the ByteDance AppLog SDK (app event reporting): holds the settings, the started state and
// the user id; events go to the log only (no network, no attribution).
package com.bytedance.applog;

import android.content.Context;
import android.text.TextUtils;

public final class AppLog {
    private static final AppLogInstance INSTANCE = new AppLogInstance();

    private AppLog() {
    }

    public static AppLogInstance getInstance() {
        return INSTANCE;
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void init(Context context, InitConfig config) {
        if (TextUtils.isEmpty(config.getAppId())) throw new IllegalArgumentException("appid is empty");
        INSTANCE.context = context.getApplicationContext();
        INSTANCE.config = config;
        if (config.isAutoStart()) start();
    }

    /** Starts reporting; only after init. */
    public static void start() {
        if (INSTANCE.config != null) INSTANCE.started = true;
    }

    public static boolean hasStarted() {
        return INSTANCE.started;
    }

    public static void setUserUniqueID(String id) {
        INSTANCE.userUniqueId = id;
    }
}
