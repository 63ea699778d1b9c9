/*
 * Stores a theme preference as its theme name and resolves that name back against the builtin and
 * custom themes.
 */
package unnamed

import android.content.SharedPreferences

import com.solravex.imemodule.data.theme.Theme
import com.solravex.imemodule.data.theme.ThemeManager

class ThemePreference(
    sharedPreferences: SharedPreferences,
    key: String,
    defaultValue: Theme.Builtin
) : PreferenceValue<Theme>(sharedPreferences, key, defaultValue) {
    override fun writeValue(editor: SharedPreferences.Editor) {
        // Writes the resolved theme, so an unknown stored name is replaced by the default theme's
        // name.
        editor.putString(key, readValue().themeName())
    }

    override fun readValue(): Theme {
        val stored = preferences.getString(key, null) ?: return defaultValue
        // Builtins are searched first, so a custom theme that shares a builtin's name is never
        // returned; unknown names fall back to the default.
        return (ThemeManager.builtinThemes + ThemeManager.customThemes).firstOrNull { it.themeName() == stored } ?: defaultValue
    }

    /** The stored theme, or the default. */
    fun resolve(): Theme = readValue()

    override fun setValue(value: Theme) {
        val editor = preferences.edit()
        editor.putString(key, value.themeName())
        // apply() persists in the background without reporting failure.
        editor.apply()
    }
}
