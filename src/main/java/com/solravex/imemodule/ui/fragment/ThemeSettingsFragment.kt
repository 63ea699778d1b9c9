package com.solravex.imemodule.ui.fragment

import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.ThemeManager
import com.solravex.imemodule.ui.fragment.base.ManagedPreferenceFragment
import unnamed.ServiceHolder
import unnamed.SharedPrefsPreferenceScreen
import unnamed.ThemePreference2

/**
 * The theme screen (settings_nav's themeFragment): the day and the night theme under
 * ThemeColorConfig's keys; a choice reaches the keyboard through the theme broadcast.
 */
class ThemeSettingsFragment : ManagedPreferenceFragment(object : SharedPrefsPreferenceScreen(ServiceHolder.getService().preferences) {
    init {
        val config = ThemeManager.colorConfig
        itemList.add(ThemePreference2(R.string.light_mode_theme, config.lightTheme.key, ThemeManager.LIGHT, null, null))
        itemList.add(ThemePreference2(R.string.dark_mode_theme, config.darkTheme.key, ThemeManager.DARK, null, null))
    }
})
