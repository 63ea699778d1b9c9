/*
 * Handles settings broadcasts for the IME service. It tries each parser in turn and stops at the
 * first that recognizes the intent: clipboard toggle, input feedback, theme name, then
 * full-display layout. Each branch logs what arrived. The clipboard, theme and layout branches may
 * also act on the live input view or apply a theme.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.solravex.imemodule.data.theme.ThemeManager
import com.solravex.imemodule.service.ImeService

class SettingsReceiver(val service: ImeService) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The let always yields Unit, so any parsed extra ends handling here, whether it is true
        // or false.
        if (ClipboardToggle.readEnabledExtra(intent)?.let { enabled ->
                Log.i("solraVexSDK-Service", "received auto Banghuifu clipboard setting enabled=$enabled")
                // Acts only when enabled and the keyboard window is showing. The result of
                // hasClipboardText is ignored.
                if (enabled && service.isWindowShown) {
                    inputViewOrNull()?.hasClipboardText()
                }
                Unit
            } != null) {
            return
        }
        // Log.i returns an Int, so a parsed settings object always makes this non-null and
        // returns.
        if (InputFeedbackUtil.fromIntent(intent)?.let { settings ->
                Log.i(
                    "solraVexSDK-Service",
                    "received input feedback settings sound=${settings.soundLevel} haptic=${settings.hapticLevel}"
                )
            } != null) {
            return
        }
        extractThemeName(intent)?.let { themeName ->
            Log.i("solraVexSDK-Service", "received theme setting name=$themeName applied=${ThemeManager.applyTheme(themeName) != null}")
            return
        }
        FullDisplayKeyboardStore.parseIntent(intent)?.let { settings ->
            Log.i(
                "solraVexSDK-Service",
                "received full display settings enabled=${settings.enabled} " +
                    "left=${settings.leftMode} right=${settings.rightMode} center=${settings.centerMode}"
            )
            // Relayouts the keyboard only if the input view has been initialized.
            inputViewOrNull()?.refreshKeyboardLayout()
        }
    }

    // mInputView 為 lateinit，尚未初始化時視為 null
    private fun inputViewOrNull(): InputView? = try {
        service.mInputView
    } catch (e: UninitializedPropertyAccessException) {
        null
    }
}
