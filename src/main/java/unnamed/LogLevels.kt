/*
 * Allows logging only for VERBOSE priority, and only when feedback isn't OFF.
 */
package unnamed

import android.util.Log

object LogLevels {
    @JvmStatic
    fun isLoggable(priority: Int, level: FeedbackLevel): Boolean {
        return level != FeedbackLevel.OFF && priority == Log.VERBOSE
    }
}
