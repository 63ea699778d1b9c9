/*
 * Holds sound and haptic levels, with a volatile instance shared across threads.
 */
package unnamed

data class InputFeedbackSettings(
    val soundLevel: FeedbackLevel,
    val hapticLevel: FeedbackLevel
) {
    companion object {
        @Volatile
        @JvmField
        var instance: InputFeedbackSettings? = null
    }
}
