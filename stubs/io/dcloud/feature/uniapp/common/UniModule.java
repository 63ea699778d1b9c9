// Stand-in for the uni-app host's native module base class (DCloud uni-app SDK): the host creates the
// module, sets its page instance and forwards the Activity's results to it.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public class UniModule {
    /** The page instance that created the module; the host sets both names to it. */
    public WXSDKInstance mUniSDKInstance;
    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
