/*
 * Holds a static enabled flag and returns to the host app through launchBackApp with event type
 * "miaoyu", code 0 and an empty message.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

public abstract class MiaoyuTracker {

    public static boolean enabled = false;

    static {
        new Handler();
    }

    public static void sendMiaoyuEvent(Context context) {
        ImeSystemHelper.launchBackApp(context, "miaoyu", 0, "");
    }
}
