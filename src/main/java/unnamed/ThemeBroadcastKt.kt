/*
 * Sends and parses a theme-changed broadcast inside the app that carries the theme name as an
 * extra.
 */
package unnamed

import android.content.Context
import android.content.Intent

const val THEME_CHANGED_ACTION = "com.solravex.imemodule.action.THEME_CHANGED"
const val EXTRA_THEME_NAME = "theme_name"

fun sendThemeChangedBroadcast(context: Context, themeName: String) {
    val intent = Intent(THEME_CHANGED_ACTION).apply {
        setPackage(context.packageName)
        // Reaches only this package and only receivers registered at runtime.
        addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY)
        putExtra(EXTRA_THEME_NAME, themeName)
    }
    context.sendBroadcast(intent)
}

fun extractThemeName(intent: Intent?): String? {
    if (intent == null || intent.action != THEME_CHANGED_ACTION) return null
    // Returns null for a missing or blank name.
    return intent.getStringExtra(EXTRA_THEME_NAME)?.takeIf(String::isNotBlank)
}
