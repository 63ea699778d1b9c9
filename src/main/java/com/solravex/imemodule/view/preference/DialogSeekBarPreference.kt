package com.solravex.imemodule.view.preference

import android.content.Context
import androidx.preference.DialogPreference

/**
 * An int preference set with a slider in a dialog, from minValue to maxValue in steps of stepSize.
 */
class DialogSeekBarPreference(context: Context) : DialogPreference(context) {
    var summaryText: String? = null
    var minValue = 0
    var maxValue = 100
    var unit = ""
    var stepSize = 1
    var value = 0

    fun formatValue(value: Int): String = summaryText ?: "$value$unit"

    override fun onClick() {
        // Placeholder: The settings app: SettingsActivity and its screens
    }
}
