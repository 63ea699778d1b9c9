/*
 * Reads the full-display keyboard settings (an enabled flag plus left, right and center modes)
 * from the layout preferences, and carries them between components as an app-internal broadcast.
 * broadcastState sends a fresh preference snapshot as string extras. parseIntent decodes such a
 * broadcast and caches it in FullDisplayKeyboardSettings.sInstance, which currentState prefers
 * over reading preferences. Stored names that don't match an enum fall back to defaults when read
 * from preferences, but make a received intent be rejected.
 */
package unnamed

import android.content.Context
import android.content.Intent

object FullDisplayKeyboardStore {
    fun snapshotState(): FullDisplayKeyboardSettings {
        // Requires SettingsManager to be initialised, or the !! throws.
        val layoutPrefs = SettingsManager.instance!!.layoutPrefs
        val enabled = layoutPrefs.fullDisplayKeyboardEnable.value
        // The fallback is non-null, so parseSideMode always returns a value here and the !! cannot
        // fail.
        val leftMode = parseSideMode(layoutPrefs.fullDisplayKeyModeLeft.value, DisplayPosition.SwitchLanguage)!!
        val rightMode = parseSideMode(layoutPrefs.fullDisplayKeyModeRight.value, DisplayPosition.Clipboard)!!
        val centerMode = parseCenterMode(layoutPrefs.fullDisplayCenterMode.value, CenterDisplay.MoveCursor)!!
        return FullDisplayKeyboardSettings(enabled, leftMode, rightMode, centerMode)
    }

    fun currentState(): FullDisplayKeyboardSettings {
        // Once a broadcast has been parsed, its state is returned until replaced, and preferences
        // are no longer read.
        return FullDisplayKeyboardSettings.sInstance ?: snapshotState()
    }

    fun parseIntent(intent: Intent?): FullDisplayKeyboardSettings? {
        if (
            intent == null ||
            intent.action != "com.solravex.imemodule.action.FULL_DISPLAY_KEYBOARD_CHANGED" ||
            !intent.hasExtra("enabled")
        ) {
            return null
        }
        // A null fallback makes any missing or unknown mode name reject the whole intent instead
        // of defaulting.
        val leftMode = parseSideMode(intent.getStringExtra("left_mode"), null)
            ?: return null
        val rightMode = parseSideMode(intent.getStringExtra("right_mode"), null)
            ?: return null
        val centerMode = parseCenterMode(intent.getStringExtra("center_mode"), null)
            ?: return null
        val state = FullDisplayKeyboardSettings(
            intent.getBooleanExtra("enabled", true),
            leftMode,
            rightMode,
            centerMode,
        )
        // Remember the last broadcast state so currentState() can use it.
        FullDisplayKeyboardSettings.sInstance = state
        return state
    }

    fun parseSideMode(rawValue: String?, fallback: DisplayPosition?): DisplayPosition? {
        // valueOf throws on unknown names, and runCatching turns that into null. For example,
        // "Foo" with fallback Clipboard yields Clipboard.
        return runCatching { rawValue?.let(DisplayPosition::valueOf) }.getOrNull() ?: fallback
    }

    fun parseCenterMode(rawValue: String?, fallback: CenterDisplay?): CenterDisplay? {
        return runCatching { rawValue?.let(CenterDisplay::valueOf) }.getOrNull() ?: fallback
    }

    fun broadcastState(context: Context) {
        val state = snapshotState()
        context.sendBroadcast(
            Intent("com.solravex.imemodule.action.FULL_DISPLAY_KEYBOARD_CHANGED").apply {
                // Limits delivery to this app's package, and the flag limits it to dynamically
                // registered receivers.
                setPackage(context.packageName)
                addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY)
                putExtra("enabled", state.enabled)
                // Enum names are sent so parseIntent's valueOf can map them back.
                putExtra("left_mode", state.leftMode.name)
                putExtra("right_mode", state.rightMode.name)
                putExtra("center_mode", state.centerMode.name)
            }
        )
    }
}
