/*
 * Reports whether auto-fill from the clipboard is enabled. It prefers a value cached from a
 * received broadcast over the stored preference. broadcastEnabledState sends the preference only
 * to receivers registered in this package, and readEnabledExtra caches the received value for
 * later isClipboardEnabled calls.
 */
package unnamed

import android.content.Context
import android.content.Intent

object ClipboardToggle {
    /**
     * Null until a valid broadcast arrives; volatile so a value cached on one thread is seen by
     * readers on others.
     */
    @Volatile
    private var cachedEnabled: Boolean? = null

    fun isClipboardEnabled(): Boolean {
        val cached = cachedEnabled
        return cached ?: SettingsManager.Companion.instance!!.keyPrefs.autoBanghuifuFromClipboard.get()
    }

    fun broadcastEnabledState(context: Context) {
        val enabled: Boolean = SettingsManager.Companion.instance!!.keyPrefs.autoBanghuifuFromClipboard.get()
        val intent = Intent("com.solravex.imemodule.action.BANGHUIFU_CLIPBOARD_CHANGED")
        intent.setPackage(context.getPackageName())
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY)
        intent.putExtra("enabled", enabled)
        context.sendBroadcast(intent)
    }

    fun readEnabledExtra(intent: Intent?): Boolean? {
        if (intent == null || intent.getAction() != "com.solravex.imemodule.action.BANGHUIFU_CLIPBOARD_CHANGED" ||
                !intent.hasExtra("enabled")) {
            return null
        }
        val enabled = intent.getBooleanExtra("enabled", true)
        cachedEnabled = enabled
        return enabled
    }
}
