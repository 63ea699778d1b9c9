package unnamed

/**
 * What each custom feedback level plays; OFF and SYSTEM have no custom pulse or volume.
 */
object FeedbackMapper {
    fun toHapticPulse(level: FeedbackLevel): HapticPulse? = when (level) {
        FeedbackLevel.LIGHT -> HapticPulse(60, 10L)
        FeedbackLevel.MEDIUM -> HapticPulse(140, 18L)
        FeedbackLevel.STRONG -> HapticPulse(255, 28L)
        FeedbackLevel.OFF, FeedbackLevel.SYSTEM -> null
    }

    fun toVolume(level: FeedbackLevel): Float? = when (level) {
        FeedbackLevel.LIGHT -> 0.3f
        FeedbackLevel.MEDIUM -> 0.6f
        FeedbackLevel.STRONG -> 1.0f
        FeedbackLevel.OFF, FeedbackLevel.SYSTEM -> null
    }
}
