// Stand-in for the ByteDance ad conversion SDK's stored ad click. Without the ad network no click id ever
// reaches the device, so there is none to read.
package com.bytedance.ads.convert.utils;

import android.content.Context;

import com.bytedance.ads.convert.BDConvertInfo;

public final class ClickIdSPUtil {
    private ClickIdSPUtil() {
    }

    /** The ad click that brought the install, or null when none is known. */
    public static BDConvertInfo readClickId(Context context) {
        return null;
    }
}
