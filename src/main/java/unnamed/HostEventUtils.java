/*
 * Host events are built and checked by createHostEvent, then either stored as the single latest
 * record in a private preferences file or sent to a content provider addressed through the app's
 * own package name, whose reply decides success. Both paths use the same four key names, so either
 * store holds the same fields. The other static helpers each wrap one platform query or action:
 * clipboard, preferences, app ops, activity launch or input method state. Several of them turn
 * failures into a false return or a fallback page.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.util.List;

public abstract class HostEventUtils {
   /**
    * Trims the type and returns null for a null or blank one; a null message becomes empty, and a
    * timestamp of 0 or less becomes the current epoch seconds, e.g. 12345 ms gives 12.
    */
   public static HostEvent createHostEvent(int code, long ts, String type, String msg) {
      String normalizedType = type == null ? "" : type.trim();
      if (normalizedType.isEmpty()) return null;
      long hostTimestamp = ts <= 0 ? System.currentTimeMillis() / 1000L : ts;
      return new HostEvent(code, hostTimestamp, normalizedType, msg == null ? "" : msg);
   }

   /**
    * Writes the event as the single stored record, replacing the previous one; commit writes
    * synchronously and returns whether it succeeded.
    */
   public static boolean saveHostEvent(Context context, HostEvent event) {
      if (context == null) return false;
      Context applicationContext = context.getApplicationContext();
      Context appContext = applicationContext != null ? applicationContext : context;
      SharedPreferences.Editor editor = appContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
      editor.putString(KEY_TYPE, event.type);
      editor.putInt(KEY_CODE, event.code);
      editor.putLong(KEY_TIMESTAMP, event.timestamp);
      editor.putString(KEY_MSG, event.msg);
      return editor.commit();
   }

   /**
    * Returns true only when the provider replies with a Bundle whose ok flag is true; an invalid
    * event, a null context or any Throwable from the call gives false and a log line.
    */
   public static boolean publishHostEvent(int code, long ts, Context context, String type, String msg) {
      HostEvent event = createHostEvent(code, ts, type, msg);
      if (context == null || event == null) {
         Log.w(LOG_TAG, "skip invalid host event type=" + type);
         return false;
      }

      try {
         ContentResolver contentResolver = context.getContentResolver();
         // The authority is built from the caller's package name, so the provider must be
         // registered under that name plus this suffix.
         String authority = context.getPackageName() + ".ime.warmup";
         Uri uri = Uri.parse("content://" + authority);
         Bundle extras = new Bundle();
         extras.putString(KEY_TYPE, event.type);
         extras.putInt(KEY_CODE, event.code);
         extras.putString(KEY_MSG, event.msg);
         extras.putLong(KEY_TIMESTAMP, event.timestamp);
         // publish_host_event must match a method name the provider handles; the extras use the
         // same keys as saveHostEvent.
         Bundle result = contentResolver.call(uri, "publish_host_event", null, extras);
         boolean providerPublished = result != null && result.getBoolean("ok", false);
         Log.i(LOG_TAG, "publish type=" + event.type + " code=" + event.code + " provider=" + providerPublished);
         return providerPublished;
      } catch (Throwable error) {
         Log.e(LOG_TAG, "publish failed type=" + event.type, error);
         return false;
      }
   }

   // The members below are the ones the floating assistant (com.belvora.keyboard, which called them
   // on ClipBoardUtil) needs beside ImeSystemHelper's.

   /** Keeps the host's document folder, where the screen capture saves its pictures. */
   public static void saveDocPathToCache(Context context, String docPath) {
      // commit writes synchronously; a null path removes the key, as putString(key, null) does.
      context.getSharedPreferences("cache_pref", Context.MODE_PRIVATE).edit()
              .putString("doc_path", docPath)
              .commit();
   }

   /** Empties the clipboard; false when the system refuses. */
   public static boolean clear(Context context) {
      try {
         ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
         // clearPrimaryClip exists from API 28; earlier releases get an empty plain-text clip
         // instead.
         if (Build.VERSION.SDK_INT >= 28) {
            clipboard.clearPrimaryClip();
         } else {
            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
         }
         return true;
      } catch (Exception e) {
         Log.e(LOG_TAG, "clear clipboard failed", e);
         return false;
      }
   }

   public static String getAppName(Context context) {
      return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
   }

   /**
    * MIUI's own permission "background pop-up" (app op 10021). Elsewhere the op is unknown and the
    * start is allowed.
    */
   public static boolean isMiuiPopupAllowed(Context context) {
      try {
         AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
         // Called by reflection because this int-op overload is not in the public SDK; a missing
         // method or a refused call ends in the catch.
         Object mode = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class)
                 .invoke(ops, 10021, Process.myUid(), context.getPackageName());
         // Only MODE_ALLOWED counts; any other mode or a null result means not allowed.
         return Integer.valueOf(AppOpsManager.MODE_ALLOWED).equals(mode);
      } catch (Exception e) {
         return true;
      }
   }

   /** Opens Xiaomi's screen-sharing protection page. */
   public static void openMiPrivacySafe(Context context) {
      try {
         // Starting the explicit component throws when that activity is absent, which sends the
         // call to the second way in.
         context.startActivity(new Intent().setComponent(MI_SCREEN_PROTECT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      } catch (Exception e) {
         openMiPrivacySafe2(context);
      }
   }

   /** Opens Xiaomi's security centre, the way to that page when it cannot be opened directly. */
   public static void openMiPrivacySafe2(Context context) {
      Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.miui.securitycenter");
      if (intent == null) {
         ImeSystemHelper.openScreenShareSettings(context);
         return;
      }
      // NEW_TASK is needed to start an activity from a context that is not an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
   }

   /** HyperOS builds carry an incremental version that starts with "OS" (MIUI's start with "V"). */
   public static boolean isHyperOSByIncremental() {
      String incremental = Build.VERSION.INCREMENTAL;
      return incremental != null && incremental.startsWith("OS");
   }

   /** Whether one of this app's input methods is enabled and is the current one. */
   public static boolean isKeyboardEnabledAndSelected(Context context) {
      String packageName = context.getPackageName();
      InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      boolean enabled = false;
      // Enabled means any enabled input method from this app's package; the first match ends the
      // scan.
      for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
         if (info.getPackageName().equals(packageName)) {
            enabled = true;
            break;
         }
      }
      String current = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
      // The current input method is stored as a flattened component string such as pkg/.Service; a
      // missing or unparsable value gives null and so false.
      ComponentName selected = current == null ? null : ComponentName.unflattenFromString(current);
      return enabled && selected != null && selected.getPackageName().equals(packageName);
   }

   private static final ComponentName MI_SCREEN_PROTECT =
           new ComponentName("com.miui.securitycenter", "com.miui.electricrisk.ElectricProtectScreenActivity");

   // SP、日志及 Bundle 使用的键
   private static final String LOG_TAG = "demoImeSDK-HostEvent";
   private static final String PREF_FILE = "backAppTime";
   /**
    * Key names shared by the preferences file and the provider Bundle.
    */
   private static final String KEY_TYPE = "type";
   private static final String KEY_CODE = "code";
   private static final String KEY_TIMESTAMP = "timestamp";
   private static final String KEY_MSG = "msg";
}
