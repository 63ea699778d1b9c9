// Stand-in for the ByteDance Hume SDK (the sub-package channel of the installed app). The stand-in knows
// the channel only from the AppLog start settings; before AppLog.init there is none.
package com.bytedance.ads.convert.hume.readapk;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;

public final class HumeSDK {
    private HumeSDK() {
    }

    public static String getChannel(Context context) {
        InitConfig config = AppLog.getInstance().getInitConfig();
        return config == null ? null : config.getChannel();
    }
}
