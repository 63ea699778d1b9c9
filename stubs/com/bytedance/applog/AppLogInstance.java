// Stand-in for the ByteDance AppLog SDK's instance: keeps the settings it was started with and the user id.
// It reports nothing anywhere (no network).
package com.bytedance.applog;

import android.content.Context;

public class AppLogInstance {
    Context context;
    InitConfig config;
    boolean started;
    String userUniqueId;

    /** The config given to AppLog.init, or null before. */
    public InitConfig getInitConfig() {
        return config;
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    /** The A/B test versions the service assigned: none, since nothing is fetched. */
    public String getAbSdkVersion() {
        return null;
    }

    public boolean isPrivacyMode() {
        return false;
    }
}
