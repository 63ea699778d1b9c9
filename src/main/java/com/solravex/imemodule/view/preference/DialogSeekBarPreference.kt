package com.solravex.imemodule.view.preference

import android.content.Context
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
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
    private var default: Int? = null

    /** summaryText names the default value; any other value is shown with its unit. */
    fun formatValue(value: Int): String = summaryText?.takeIf { value == default } ?: "$value$unit"

    override fun setDefaultValue(defaultValue: Any?) {
        super.setDefaultValue(defaultValue)
        default = defaultValue as? Int
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        value = getPersistedInt(defaultValue as? Int ?: default ?: value)
    }

    override fun onClick() {
        val seekBar = SeekBar(context).apply {
            max = (maxValue - minValue) / stepSize
            progress = (value - minValue) / stepSize
        }
        AlertDialog.Builder(context)
            .setTitle(dialogTitle)
            .setView(seekBar)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val newValue = seekBar.progress * stepSize + minValue
                if (callChangeListener(newValue)) {
                    value = newValue
                    persistInt(newValue)
                    notifyChanged()
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
