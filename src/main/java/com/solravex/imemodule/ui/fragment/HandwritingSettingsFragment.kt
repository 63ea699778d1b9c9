package com.solravex.imemodule.ui.fragment

import com.solravex.imemodule.ui.fragment.base.ManagedPreferenceFragment
import unnamed.ServiceHolder

/**
 * The handwriting screen (settings_nav's handwritingSettingsFragment): stroke width and
 * recognition speed, from the handwriting prefs group.
 */
class HandwritingSettingsFragment : ManagedPreferenceFragment(ServiceHolder.getService().fontPrefs)
