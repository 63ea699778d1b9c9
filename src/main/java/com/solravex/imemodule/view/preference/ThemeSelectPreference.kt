package com.solravex.imemodule.view.preference

import android.content.Context
import androidx.preference.ListPreference
import com.solravex.imemodule.data.theme.Theme
import com.solravex.imemodule.data.theme.ThemeManager
import unnamed.sendThemeChangedBroadcast

/**
 * The settings screens' theme row: lists the themes by name, stores the chosen name under its key
 * and sends the theme broadcast, so the keyboard applies it.
 */
class ThemeSelectPreference(context: Context, defaultTheme: Theme.Builtin) : ListPreference(context) {
    init {
        val names = (ThemeManager.builtinThemes + ThemeManager.customThemes).map { it.themeName() }.toTypedArray()
        entries = names
        entryValues = names
        setDefaultValue(defaultTheme.themeName())
        summaryProvider = SimpleSummaryProvider.getInstance()
        setOnPreferenceChangeListener { _, newValue ->
            sendThemeChangedBroadcast(context, newValue as String)
            true
        }
    }
}
