package com.solravex.imemodule.view.preference

import android.content.Context
import android.text.InputType
import androidx.preference.EditTextPreference

/**
 * An int preference typed as text, kept between minimum and maximum; it is stored as an int, and
 * text that is no number is refused.
 */
class EditTextIntPreference(context: Context) : EditTextPreference(context) {
    var minimum = Int.MIN_VALUE
    var maximum = Int.MAX_VALUE
    var unit = ""

    init {
        setOnBindEditTextListener { it.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED }
    }

    fun value(): String = "${text ?: ""}$unit"

    override fun setText(text: String?) {
        val number = text?.toIntOrNull() ?: return
        super.setText(number.coerceIn(minimum, maximum).toString())
    }

    override fun getPersistedString(defaultReturnValue: String?): String =
        getPersistedInt(defaultReturnValue?.toIntOrNull() ?: 0).toString()

    override fun persistString(value: String?): Boolean = value?.toIntOrNull()?.let { persistInt(it) } ?: false

    companion object {
        @JvmStatic
        fun titleOf(preference: EditTextIntPreference): String = preference.title?.toString() ?: ""
    }
}
