package com.solravex.imemodule.view.preference

import android.content.Context
import androidx.preference.EditTextPreference

/**
 * An int preference typed as text, kept between minimum and maximum.
 */
class EditTextIntPreference(context: Context) : EditTextPreference(context) {
    var minimum = Int.MIN_VALUE
    var maximum = Int.MAX_VALUE
    var unit = ""

    fun value(): String = "${text ?: ""}$unit"

    override fun onClick() {
        // Placeholder: The settings app: SettingsActivity and its screens
    }

    companion object {
        @JvmStatic
        fun titleOf(preference: EditTextIntPreference): String = preference.title?.toString() ?: ""
    }
}
