/*
 * Holds full-display keyboard options and decides whether the display shows.
 */
package unnamed

data class FullDisplayKeyboardSettings(
    val enabled: Boolean,
    val leftMode: DisplayPosition,
    val rightMode: DisplayPosition,
    val centerMode: CenterDisplay,
) {
    /**
     * Visible only when enabled, not locked, and with the keyboard shown.
     */
    fun isVisible(isLocked: Boolean, isKeyboardHidden: Boolean): Boolean = enabled && !isLocked && !isKeyboardHidden

    companion object {
        /**
         * Shared current instance; Volatile makes a write visible to reads on other threads.
         */
        @Volatile
        var sInstance: FullDisplayKeyboardSettings? = null
    }
}
