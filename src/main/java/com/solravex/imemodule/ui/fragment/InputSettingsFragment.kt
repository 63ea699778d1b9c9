/*
 * Shows a preference screen for the service's keyPrefs and reacts to two of its values while
 * started. Choosing a double pinyin mode writes a schema name built from that mode, plus fixed
 * mode values, into the layout preferences. Changing autoBanghuifuFromClipboard broadcasts its
 * enabled state. Listeners are added in onStart and removed in onStop, so they only fire between
 * those calls.
 */
package com.solravex.imemodule.ui.fragment

import com.solravex.imemodule.ui.fragment.base.ManagedPreferenceFragment
import unnamed.ClipboardContentListener
import unnamed.ClipboardToggle
import unnamed.DoublePinyinMode
import unnamed.ServiceHolder

class InputSettingsFragment : ManagedPreferenceFragment(ServiceHolder.getService().keyPrefs) {

    private val doublePYSchemaMode = ServiceHolder.getService().keyPrefs.doublePinyinMode
    private val autoBanghuifuFromClipboard = ServiceHolder.getService().keyPrefs.autoBanghuifuFromClipboard
    private val schemaModeListener = ClipboardContentListener<DoublePinyinMode> { _, mode ->
        // Switch the active schema to the chosen double pinyin variant
        val rimeSchema = "double_pinyin_$mode"
        ServiceHolder.getService().layoutPrefs.defaultInputMode.storeValue(4113)
        ServiceHolder.getService().layoutPrefs.rimeInputMode.storeValue(rimeSchema)
        ServiceHolder.getService().layoutPrefs.pinyinMode.storeValue(4113)
    }

    private val autoBanghuifuListener = ClipboardContentListener<Boolean> { _, _ ->
        ClipboardToggle.broadcastEnabledState(requireContext())
    }

    override fun onStart() {
        super.onStart()

        doublePYSchemaMode.addListener(schemaModeListener)
        autoBanghuifuFromClipboard.addListener(autoBanghuifuListener)
    }

    override fun onStop() {
        // Each removal pairs with an addListener in onStart, and runs before super.onStop.
        doublePYSchemaMode.listeners.value.remove(schemaModeListener)
        autoBanghuifuFromClipboard.listeners.value.remove(autoBanghuifuListener)
        super.onStop()
    }
}
