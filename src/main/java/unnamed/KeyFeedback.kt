/*
 * Plays key-press haptic and sound feedback according to the user's current feedback levels. The
 * system services are created lazily from the application context on first use. For haptics,
 * SYSTEM defers to the view's keyboard-tap feedback, OFF does nothing, and other levels map to a
 * pulse that drives the vibrator directly. For sound, a check on ringer mode and level gates
 * playback, then SYSTEM plays at default volume and other levels at a mapped volume. Errors raised
 * while playing are logged, not rethrown.
 */
package unnamed

import android.media.AudioManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.core.content.ContextCompat
import com.solravex.imemodule.application.ImeSdkApplication

object KeyFeedback {
    /**
     * Lazy so each service is fetched only when feedback first plays, not when the object loads.
     */
    val vibrator: Lazy<Vibrator>
    val audioManager: Lazy<AudioManager>

    init {
        vibrator = lazy { createVibrator() }
        audioManager = lazy { createAudioManager() }
    }

    fun playHaptic(view: View) {
        val level = InputFeedbackUtil.current().hapticLevel
        when (level) {
            FeedbackLevel.SYSTEM -> {
                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                return
            }

            FeedbackLevel.OFF -> {
                return
            }

            else -> {}
        }

        // A level with no pulse mapping ends here without vibrating.
        val pulse = FeedbackMapper.toHapticPulse(level) ?: return
        try {
            val device = vibrator.value
            if (!device.hasVibrator()) return

            if (Build.VERSION.SDK_INT >= 26) {
                // -1 is VibrationEffect.DEFAULT_AMPLITUDE, used when the device cannot vary
                // vibration strength.
                val amplitude = if (device.hasAmplitudeControl()) pulse.amplitude else -1
                device.vibrate(VibrationEffect.createOneShot(pulse.durationMillis, amplitude))
            } else {
                device.vibrate(pulse.durationMillis)
            }
        } catch (throwable: Throwable) {
            Log.w(TAG, "Unable to play key haptic feedback level=" + level, throwable)
        }
    }

    fun createVibrator(): Vibrator {
        val ctx = ImeSdkApplication.context
        return ContextCompat.getSystemService(ctx, Vibrator::class.java)!!
    }

    fun playSound(effect: FeedbackStyle) {
        val level = InputFeedbackUtil.current().soundLevel
        // Returns early, playing nothing, when LogLevels.isLoggable rejects this ringer mode and
        // level pair.
        if (!LogLevels.isLoggable(audioManager.value.getRingerMode(), level)) return

        val soundEffect = when (effect) {
            FeedbackStyle.Standard -> AudioManager.FX_KEYPRESS_STANDARD
            FeedbackStyle.Delete -> AudioManager.FX_KEYPRESS_DELETE
            FeedbackStyle.Space -> AudioManager.FX_KEYPRESS_SPACEBAR
            FeedbackStyle.Return -> AudioManager.FX_KEYPRESS_RETURN
        }
        try {
            if (level == FeedbackLevel.SYSTEM) {
                audioManager.value.playSoundEffect(soundEffect)
            } else {
                // A level with no volume mapping plays nothing.
                val volume = FeedbackMapper.toVolume(level) ?: return
                audioManager.value.playSoundEffect(soundEffect, volume)
            }
        } catch (throwable: Throwable) {
            Log.w(TAG, "Unable to play key sound feedback level=" + level, throwable)
        }
    }

    fun createAudioManager(): AudioManager {
        val ctx = ImeSdkApplication.context
        return ContextCompat.getSystemService(ctx, AudioManager::class.java)!!
    }

    private const val TAG = "solraVexSDK-Feedback"
}
