package com.solravex.imemodule.ui.fragment.base

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import unnamed.PreferenceProvider

/**
 * A settings screen built from one prefs group of SettingsManager: the group adds its rows to the
 * screen, and each row reads and writes the default shared preferences that SettingsManager uses.
 */
abstract class ManagedPreferenceFragment(private val provider: PreferenceProvider) : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        preferenceScreen = preferenceManager.createPreferenceScreen(requireContext()).also {
            provider.onScreenCreated(it)
        }
    }
}
