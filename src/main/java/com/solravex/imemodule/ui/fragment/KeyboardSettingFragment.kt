/*
 * Shows a managed preference screen backed by the service's shortcutPrefs.
 */
package com.solravex.imemodule.ui.fragment

import com.solravex.imemodule.ui.fragment.base.ManagedPreferenceFragment
import unnamed.ServiceHolder

class KeyboardSettingFragment : ManagedPreferenceFragment(ServiceHolder.getService().shortcutPrefs)
