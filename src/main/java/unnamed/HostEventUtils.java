package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public abstract class HostEventUtils {
   /**
    * Returns null when type is null or blank. type is trimmed, and a null msg becomes empty.
    */
   public static HostEvent createHostEvent(int code, long ts, String type, String msg) {
      String normalizedType = type == null ? "" : type.trim();
      if (normalizedType.isEmpty()) return null;
      // A non-positive ts is replaced by the current time in seconds, not milliseconds.
      long hostTimestamp = ts <= 0 ? System.currentTimeMillis() / 1000L : ts;
      return new HostEvent(code, hostTimestamp, normalizedType, msg == null ? "" : msg);
   }

   public static boolean saveHostEvent(Context context, HostEvent event) {
      if (context == null) return false;
      // Uses the application context when available, otherwise the given context.
      Context applicationContext = context.getApplicationContext();
      Context appContext = applicationContext != null ? applicationContext : context;
      SharedPreferences.Editor editor = appContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
      // event must not be null, and createHostEvent can return null.
      editor.putString(KEY_TYPE, event.type);
      editor.putInt(KEY_CODE, event.code);
      editor.putLong(KEY_TIMESTAMP, event.timestamp);
      editor.putString(KEY_MSG, event.msg);
      // commit() writes synchronously and reports whether the write succeeded.
      return editor.commit();
   }

   public static boolean publishHostEvent(int code, long ts, Context context, String type, String msg) {
      HostEvent event = createHostEvent(code, ts, type, msg);
      if (context == null || event == null) {
         Log.w(LOG_TAG, "skip invalid host event type=" + type);
         return false;
      }

      try {
         ContentResolver contentResolver = context.getContentResolver();
         // Targets the provider registered under the authority <package name>.ime.warmup.
         String authority = context.getPackageName() + ".ime.warmup";
         Uri uri = Uri.parse("content://" + authority);
         Bundle extras = new Bundle();
         extras.putString(KEY_TYPE, event.type);
         extras.putInt(KEY_CODE, event.code);
         extras.putString(KEY_MSG, event.msg);
         extras.putLong(KEY_TIMESTAMP, event.timestamp);
         Bundle result = contentResolver.call(uri, "publish_host_event", null, extras);
         // Success needs a returned Bundle with ok set to true. A null result counts as failure.
         boolean providerPublished = result != null && result.getBoolean("ok", false);
         Log.i(LOG_TAG, "publish type=" + event.type + " code=" + event.code + " provider=" + providerPublished);
         return providerPublished;
      } catch (Throwable error) {
         Log.e(LOG_TAG, "publish failed type=" + event.type, error);
         return false;
      }
   }

   // SP、日志及 Bundle 使用的键
   private static final String LOG_TAG = "demoImeSDK-HostEvent";
   private static final String PREF_FILE = "backAppTime";
   private static final String KEY_TYPE = "type";
   private static final String KEY_CODE = "code";
   private static final String KEY_TIMESTAMP = "timestamp";
   private static final String KEY_MSG = "msg";
}
