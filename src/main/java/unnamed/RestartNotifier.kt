/*
 * Posts a high-priority notification that opens SettingsActivity when tapped and clears itself
 * once tapped. On Android O and later it first creates the "app-restart" channel the notification
 * is built against. On earlier versions the channel id is ignored and setPriority alone sets
 * urgency.
 */
package unnamed

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.solravex.imemodule.R
import com.solravex.imemodule.ui.activity.SettingsActivity

object RestartNotifier {
    fun showRestartNotification(ctx: Context) {
        val channelId = "app-restart"
        // Running this on every post is fine: creating a channel with an existing id updates it
        // rather than adding another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val chan = NotificationChannel(
                channelId,
                ctx.getText(R.string.restart_channel),
                NotificationManager.IMPORTANCE_HIGH
            )
            chan.description = channelId
            ContextCompat.getSystemService(
                ctx,
                NotificationManager::class.java
            )!!.createNotificationChannel(chan)
        }
        val notif: Notification = NotificationCompat.Builder(ctx, channelId)
            .setSmallIcon(R.drawable.ic_menu_left_set)
            .setContentTitle(ctx.getText(R.string.app_name))
            .setContentText(ctx.getText(R.string.restart_notify_msg))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(
                PendingIntent.getActivity(
                    ctx, 0, Intent(
                        ctx,
                        SettingsActivity::class.java
                    ), PendingIntent.FLAG_IMMUTABLE
                )
            )
            .setAutoCancel(true)
            .build()
        // The fixed id means a later call replaces the notification already shown instead of
        // posting a second one.
        ContextCompat.getSystemService(
            ctx,
            NotificationManager::class.java
        )!!.notify(0xDEAD, notif)
    }
}
