/*
 * Notification helpers that check whether the app may post notifications, build the capture
 * notification on its own channel, and open the app's notification settings. On API 26 and above,
 * the check goes through the hidden notification service by reflection. Below that it asks
 * NotificationManager, and any exception there yields false.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.solravex.imemodule.R;

import java.lang.reflect.Method;

public abstract class NotificationUtils
 {
    public static boolean isNotificationsEnabled(Context context) {
        boolean areNotificationsEnabled = false;
        try {
            int sdkInt = Build.VERSION.SDK_INT;
            // From API 26 the result comes only from the reflective check, which answers true when
            // reflection fails.
            if (sdkInt >= 26) {
                return areNotificationsEnabledReflective(context);
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            if (notificationManager != null) {
                if (sdkInt >= 24) {
                    // On API 24 and 25 the public areNotificationsEnabled call decides; older
                    // releases leave the result false.
                    areNotificationsEnabled = notificationManager.areNotificationsEnabled();
                } else if (sdkInt >= 24) {
                    areNotificationsEnabled = notificationManager.getImportance() != 0;
                }
            }
        } catch (Exception unused) {
        }
        return areNotificationsEnabled;
    }

    public static Notification createCaptureNotification(Context context) {
        // Channels exist only from API 26, and the "capture" channel must be registered before a
        // notification posted to it can show.
        if (Build.VERSION.SDK_INT >= 26) {
            // Importance 3 is NotificationManager.IMPORTANCE_DEFAULT.
            NotificationChannel notificationChannel = new NotificationChannel("capture", "capture_channel", 3);
            notificationChannel.setDescription("\u622a\u5c4f\u901a\u77e5");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(-65536);
            notificationChannel.enableVibration(true);
            // The pattern is a delay of 0 ms, a 500 ms vibration, then a 1000 ms pause.
            notificationChannel.setVibrationPattern(new long[]{0, 500, 1000});
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // The builder's channel id matches the one registered above; priority 0 is the default
        // priority used before API 26.
        return new NotificationCompat.Builder(context, "capture").setContentTitle("\u622a\u5c4f\u901a\u77e5").setContentText("").setSmallIcon(R.drawable.notice).setPriority(0).build();
    }

    // Asks the notification service directly; assumes enabled when the hidden API is unavailable
    public static boolean areNotificationsEnabledReflective(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String packageName = context.getApplicationContext().getPackageName();
        int uid = applicationInfo.uid;
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            Class<?> cls = notificationManager.getClass();
            // getService is a hidden method of NotificationManager, so it has to be opened with
            // setAccessible before invoking.
            Method declaredMethod = cls.getDeclaredMethod("getService");
            declaredMethod.setAccessible(true);
            Object service = declaredMethod.invoke(notificationManager);
            // The query takes this app's package name and the uid from its ApplicationInfo.
            Method areEnabledMethod = service.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
            areEnabledMethod.setAccessible(true);
            return ((Boolean) areEnabledMethod.invoke(service, packageName, Integer.valueOf(uid))).booleanValue();
        } catch (Exception unused) {
            return true;
        }
    }

    /** Opens this app's notification settings. */
    public static void openNoticeSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as a service or
        // the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
