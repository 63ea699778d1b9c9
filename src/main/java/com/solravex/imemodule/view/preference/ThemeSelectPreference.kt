package com.solravex.imemodule.view.preference

import android.content.Context
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder
import com.solravex.imemodule.data.theme.Theme
import com.solravex.imemodule.data.theme.ThemeManager
import com.solravex.imemodule.ui.fragment.theme.ThemeThumbnailUi
import splitties.dimensions.dp
import unnamed.sendThemeChangedBroadcast

/**
 * The settings screens' theme row: lists the themes by name, stores the chosen name under its key
 * and, for the mode the keyboard is in, sends the theme broadcast, so the keyboard applies it. The
 * row shows the chosen theme as a tile (ThemeThumbnailUi) marked with the mode that it is for.
 */
class ThemeSelectPreference(context: Context, private val defaultTheme: Theme.Builtin) : ListPreference(context) {
    init {
        val names = (ThemeManager.builtinThemes + ThemeManager.customThemes).map { it.themeName() }.toTypedArray()
        entries = names
        entryValues = names
        setDefaultValue(defaultTheme.themeName())
        summaryProvider = SimpleSummaryProvider.getInstance()
        setOnPreferenceChangeListener { _, newValue ->
            // The other mode's row only stores its choice; the keyboard reads it when the mode changes.
            if (defaultTheme.isDark == ThemeManager.darkMode) sendThemeChangedBroadcast(context, newValue as String)
            true
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val frame = holder.findViewById(android.R.id.widget_frame) as ViewGroup
        frame.removeAllViews()
        frame.addView(ThemeThumbnailUi(context).apply {
            setTheme(value?.let(ThemeManager::findTheme) ?: defaultTheme)
            setChecked(if (defaultTheme.isDark) ThemeThumbnailUi.State.DarkMode else ThemeThumbnailUi.State.LightMode)
        }.root, context.dp(80), context.dp(60))
        frame.isVisible = true
    }
}
