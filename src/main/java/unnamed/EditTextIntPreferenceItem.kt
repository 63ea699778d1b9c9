/*
 * Describes an integer settings entry and builds the matching EditTextIntPreference only when
 * createPreference is called, copying its key, title, default, range and unit onto it; the
 * requirement lambda is only passed up to PreferenceItem.
 */
package unnamed

import android.content.Context

import androidx.preference.Preference

import com.solravex.imemodule.view.preference.EditTextIntPreference

class EditTextIntPreferenceItem(
    private val titleRes: Int,
    key: String,
    private val defaultNumber: Int,
    private val minValue: Int,
    private val maxValue: Int,
    private val unit: String,
    requirement: (() -> Any?)?
) : PreferenceItem(key, requirement) {
    override fun createPreference(context: Context): Preference {
        return EditTextIntPreference(context).apply {
            key = this@EditTextIntPreferenceItem.key
            isIconSpaceReserved = false
            isSingleLineTitle = false
            summaryProvider = EditTextIntSummaryProvider
            // The default is handed over as text, e.g. 30 becomes "30".
            setDefaultValue(defaultNumber.toString())
            setTitle(titleRes)
            setDialogTitle(titleRes)
            // The range is handed to the preference, and the summary text comes from
            // EditTextIntSummaryProvider.
            minimum = minValue
            maximum = maxValue
            unit = this@EditTextIntPreferenceItem.unit
        }
    }
}
