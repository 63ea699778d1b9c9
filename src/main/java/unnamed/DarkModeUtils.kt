package unnamed

import android.content.res.Configuration

val Configuration.isDarkMode: Boolean
    get() {
        // Masks out the other uiMode bits so only the night setting is compared.
        return (uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

object DarkModeUtils {
    /** The same check for callers that pass the configuration. */
    @JvmStatic
    fun isDarkMode(configuration: Configuration): Boolean = configuration.isDarkMode
}
