/*
 * Static helpers for the input method. launchBackApp reports an event to the host and then brings
 * the host app's task forward. sendEvent and invokeCallback deliver JSON events to the shared JS
 * callback. showCustomToast shows a message in the keyboard view and as a system toast, and two
 * further methods detect and open screen-share protection settings on certain device brands. The
 * callback field is set elsewhere; until it is, sendEvent builds its JSON and returns without
 * delivering it.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solravex.imemodule.R;
import com.solravex.imemodule.service.ImeService;
import com.taobao.weex.bridge.JSCallback;

import java.util.List;

public abstract class ImeSystemHelper {

    /**
     * Volatile so a callback assigned on one thread is seen on another; sendEvent copies it into a
     * local before its null check, so one read is used throughout.
     */
    public static volatile JSCallback callback;

    /**
     * 拉起返回上一个app，并上报web事件
     */
    public static void launchBackApp(final Context context, final String str, int dataCode, String dataMsg) {
        // Whole seconds; the same value goes into the published, saved and sent event.
        final long dataTimestamp = System.currentTimeMillis() / 1000;
        // If publishing to the host fails, the event is saved through HostEventUtils when one can
        // be built, and is also pushed through the JS callback.
        if (!HostEventUtils.publishHostEvent(dataCode, dataTimestamp, context, str, dataMsg)) {
            HostEvent createHostEvent = HostEventUtils.createHostEvent(dataCode, dataTimestamp, str, dataMsg);
            if (createHostEvent != null) {
                HostEventUtils.saveHostEvent(context, createHostEvent);
            }

            sendEvent(dataCode, dataTimestamp, str, dataMsg);

        }
        // When the input panel was asked to hide, navigation waits 120 ms on the main thread after
        // that request; otherwise it is posted with no delay.
        boolean hiddenPanelRequested = ImeService.requestHideForBackApp();
        long navigationDelayMillis = hiddenPanelRequested ? 120L : 0L;
        Log.i("solraVexSDK-BackApp", "type=" + str + " hideRequested=" + hiddenPanelRequested
                + " navigationDelay=" + navigationDelayMillis);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            String packageName = context.getPackageName();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            boolean hasPandora = false;
            if (activityManager != null) {
                // Moves the first task of this app whose base activity class name contains
                // PandoraEntryActivity to the front; if none matches, the package's launch intent
                // is started instead.
                List<ActivityManager.AppTask> appEnableTasks = activityManager.getAppTasks();
                if (appEnableTasks != null && !appEnableTasks.isEmpty()) {
                    for (ActivityManager.AppTask task : appEnableTasks) {
                        ComponentName baseActivity = task.getTaskInfo().baseActivity;
                        if (baseActivity != null && baseActivity.getClassName().indexOf("PandoraEntryActivity") >= 0) {
                            hasPandora = true;
                            task.moveToFront();
                            break;
                        }
                    }
                }
                if (!hasPandora) {
                    Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    context.startActivity(mainIntent);
                }
            }
            // 创建一个Intent对象
            Intent intent = new Intent();
            // 包名
            String packageName1 = packageName;
            // 应用中需要被start的Activity的路径
            String activityName = "io.dcloud.PandoraEntryActivity";
            // Explicit intent for the entry activity. NEW_TASK is needed because the context need
            // not be an activity, and SINGLE_TOP reuses an instance already on top; FLAG_IMMUTABLE
            // is required for PendingIntents on Android 12 and later.
            ComponentName componentName = new ComponentName(packageName1, activityName);
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

            String brand = Build.BRAND.toLowerCase();
            // For devices matched by this brand check and event type "shitu", the launch intent is
            // started directly instead of sending the PendingIntent; any exception falls back to
            // the launch intent with NEW_TASK from the application context.
            boolean isXiaomi = brand.contains("xiaomi") || brand.contains("redmi") || brand.contains("mi");
            if (isXiaomi && str.equals("shitu")) {
                try {
                    context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // 如果上面的代码报错 则打开启动页
                    // 通过Intent获取应用启动
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(launchIntent);
                }
            } else {
                try {
                    // send throws CanceledException if the PendingIntent was cancelled, and the
                    // catch then opens the launch intent instead.
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                    // 如果上面的代码报错 则打开启动页
                    // 通过Intent获取应用启动
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(launchIntent);
                }
            }
        }, navigationDelayMillis);
    }

    /**
     * Shows the message twice: in the keyboard's own kb_custom_toast view and as a short system
     * toast; only the in-keyboard view is posted for hiding after 2 s.
     */
    public static void showCustomToast(InputView inputView, String s) {
        View toastView = inputView.findViewById(R.id.kb_custom_toast);
        toastView.setVisibility(View.VISIBLE);
        TextView textView = toastView.findViewById(R.id.kb_custom_toast_text);
        textView.setText(s);
        Toast.makeText(inputView.getContext(), s, Toast.LENGTH_SHORT).show();
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        Handler handler = new Handler();
        //2秒后隐藏
        handler.postDelayed(new HideViewRunnable(toastView), 2000);
    }

    /**
     * Returns true only when the manufacturer falls into one of the two brand groups and that
     * brand's security component provides the screen-share protection activity; any other
     * manufacturer gets false.
     */
    public static boolean hasScreenShareProtection(Context context) {
        String manufacturer = Build.MANUFACTURER;
        // 小米机型
        if ("xiaomi".equalsIgnoreCase(manufacturer) || "redmi".equalsIgnoreCase(manufacturer)) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent0x = new Intent();
            intent0x.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.electricrisk.ElectricProtectScreenActivity"));
            // Resolving the explicit component with MATCH_DEFAULT_ONLY checks that the page exists
            // without launching it; an empty list means it is absent.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent0x, PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        } else if ("oppo".equalsIgnoreCase(manufacturer) || "oneplus".equalsIgnoreCase(manufacturer) || "realme".equalsIgnoreCase(manufacturer)) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent0x = new Intent();
            intent0x.setComponent(new ComponentName("com.oplus.securitypermission", "com.oplusos.securitypermission.screenshareprotect.ScreenShareProtectActivity"));
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent0x, PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        }
        return false;
    }

    /**
     * Builds {code, event, msg, timestamp}, with a null message sent as "" so msg is always a
     * string; failures are logged, never thrown to the caller.
     */
    public static void sendEvent(final int dataCode, final long dataTimestamp, String type, String dataMsg) {
        try {
            String safeMsg = dataMsg == null ? "" : dataMsg;
            JSONObject result = new JSONObject();
            result.put("code", dataCode);
            result.put("event", type);
            result.put("msg", safeMsg);
            result.put("timestamp", dataTimestamp);
            JSCallback current = callback;
            if (current == null) return;
            // keepAlive true uses invokeAndKeepAlive so the same JS callback can receive later
            // events; plain invoke is for a single delivery.
            invokeCallback(current, true, result);
        } catch (Throwable t) {
            Log.e("ClipBoardUtil", "sendEvent failed type=" + type, t);
        }
    }

    /**
     * A null callback is ignored and any throwable from the call is logged, so callers never see
     * an exception.
     */
    public static void invokeCallback(JSCallback callback, boolean keepAlive, JSONObject result) {
        if (callback == null) return;
        try {
            Log.e("#####", result.toJSONString() + " ");
            if (keepAlive) {
                callback.invokeAndKeepAlive(result);
            } else {
                callback.invoke(result);
            }
        } catch (Throwable t) {
            Log.e("ClipBoardUtil", "callback invoke failed", t);
        }
    }

    public static void openScreenShareSettings(Context context) {
        // Opens the general settings screen rather than a specific page; if no activity handles
        // it, a long toast spells out the menu path for turning off screen-share protection.
        Intent intent = new Intent("android.settings.SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "在【设置】页面 ->【隐私】-> 往下拉【屏幕共享保护】-> 关闭【屏幕共享保护】", Toast.LENGTH_LONG).show();
        }
    }
}
