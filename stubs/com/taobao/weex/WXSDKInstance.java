// Stand-in for the weex / uni-app host's page instance (DCloud uni-app SDK), which the host hands to each
// module as mWXSDKInstance and mUniSDKInstance. Only the members that the modules call.
package com.taobao.weex;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    /** The Activity that shows the uni-app page. */
    public Context getContext() {
        return context;
    }

    /**
     * Resolves a page path for the given type. A "file" path without a scheme is taken relative to the
     * app's document folder ("_doc", the folder "doc" beside the app's cache folder); a Uri with a scheme
     * is returned as it is.
     */
    public Uri rewriteUri(Uri uri, String type) {
        if (uri.getScheme() != null || !"file".equals(type)) return uri;
        File doc = new File(context.getCacheDir().getParentFile(), "doc");
        String path = uri.getPath() == null ? "" : uri.getPath();
        return Uri.fromFile(path.isEmpty() || "/".equals(path) ? doc : new File(doc, path));
    }

    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else new Handler(Looper.getMainLooper()).post(runnable);
    }
}
