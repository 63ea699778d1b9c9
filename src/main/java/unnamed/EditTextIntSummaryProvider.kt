/*
 * Builds a preference summary from the EditTextIntPreference title followed by a space and its
 * current value.
 */
package unnamed

import androidx.preference.Preference

import com.solravex.imemodule.view.preference.EditTextIntPreference

object EditTextIntSummaryProvider : Preference.SummaryProvider<Preference> {
    fun formatSummary(preference: EditTextIntPreference): String =
        EditTextIntPreference.titleOf(preference) + " " + preference.value()

    override fun provideSummary(preference: Preference): CharSequence {
        // The cast throws ClassCastException if this provider is attached to any other Preference
        // type.
        return formatSummary(preference as EditTextIntPreference)
    }
}
