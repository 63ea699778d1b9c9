package unnamed

import android.content.Context
import android.content.Intent

/**
 * The key-press sound and vibration levels: stored in the settings (layoutPrefs.keyPress*Level),
 * remembered in InputFeedbackSettings.instance and broadcast to the keyboard as
 * INPUT_FEEDBACK_CHANGED.
 */
object InputFeedbackUtil {
    private const val ACTION = "com.solravex.imemodule.action.INPUT_FEEDBACK_CHANGED"

    fun current(): InputFeedbackSettings {
        InputFeedbackSettings.instance?.let { return it }
        val prefs = SettingsManager.instance.layoutPrefs
        return InputFeedbackSettings(
            FeedbackLevel.findOrDefault(prefs.keyPressSoundLevel.value, FeedbackLevel.OFF),
            FeedbackLevel.findOrDefault(prefs.keyPressHapticLevel.value, FeedbackLevel.SYSTEM),
        ).also { InputFeedbackSettings.instance = it }
    }

    /** Stores the sound level; a level other than OFF is also kept as the one a switch turns back on. */
    fun setSoundLevel(context: Context, level: FeedbackLevel): InputFeedbackSettings {
        val prefs = SettingsManager.instance.layoutPrefs
        prefs.keyPressSoundLevel.value = level.code
        if (level != FeedbackLevel.OFF) prefs.keyPressLastSoundLevel.value = level.code
        return publish(context, current().copy(soundLevel = level))
    }

    /** Stores the vibration level; a level other than OFF is also kept as the one a switch turns back on. */
    fun setHapticLevel(context: Context, level: FeedbackLevel): InputFeedbackSettings {
        val prefs = SettingsManager.instance.layoutPrefs
        prefs.keyPressHapticLevel.value = level.code
        if (level != FeedbackLevel.OFF) prefs.keyPressLastHapticLevel.value = level.code
        return publish(context, current().copy(hapticLevel = level))
    }

    /**
     * The levels an INPUT_FEEDBACK_CHANGED broadcast carries, which then become current; null for
     * any other intent.
     */
    fun fromIntent(intent: Intent?): InputFeedbackSettings? {
        if (intent == null || intent.action != ACTION ||
            !intent.hasExtra("sound_level") || !intent.hasExtra("haptic_level")
        ) {
            return null
        }
        return InputFeedbackSettings(
            FeedbackLevel.findOrDefault(intent.getIntExtra("sound_level", 0), FeedbackLevel.OFF),
            FeedbackLevel.findOrDefault(intent.getIntExtra("haptic_level", 1), FeedbackLevel.SYSTEM),
        ).also { InputFeedbackSettings.instance = it }
    }

    private fun publish(context: Context, settings: InputFeedbackSettings): InputFeedbackSettings {
        InputFeedbackSettings.instance = settings
        context.sendBroadcast(
            Intent(ACTION)
                .setPackage(context.packageName)
                .addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY)
                .putExtra("sound_level", settings.soundLevel.code)
                .putExtra("haptic_level", settings.hapticLevel.code)
        )
        return settings
    }
}
