package com.solravex.imemodule.ui.fragment

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.solravex.imemodule.R

/**
 * The settings app's first screen (settings_nav's start, settingsFragment): one row for each
 * screen of the graph, opened through the graph's action.
 */
class SettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceScreen = preferenceManager.createPreferenceScreen(requireContext()).apply {
            listOf(
                R.string.input_settings to R.id.action_settingsFragment_to_inputSettingsFragment,
                R.string.keyboard_settings to R.id.action_settingsFragment_to_keyboardSettingFragment,
                R.string.keyboard_feedback to R.id.action_settingsFragment_to_keyboardFeedbackFragment,
                R.string.handwriting_settings to R.id.action_settingsFragment_to_handwritingSettingsFragment,
                R.string.sidebar_symbol_settings to R.id.action_settingsFragment_to_sidebarSymbolFragment,
                R.string.theme to R.id.action_settingsFragment_to_themeSettingsFragment,
            ).forEach { (title, action) ->
                addPreference(Preference(context).apply {
                    setTitle(title)
                    isIconSpaceReserved = false
                    setOnPreferenceClickListener { findNavController().navigate(action); true }
                })
            }
        }
    }
}
