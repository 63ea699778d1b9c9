/*
 * Builds a preference summary from both seek bar values, each formatted with its default by the
 * preference's own formatValue and joined by " / ".
 */
package unnamed

import androidx.preference.Preference

import com.solravex.imemodule.view.preference.TwinSeekBarPreference

/** [Preference.SummaryProvider] for [TwinSeekBarPreference] that shows both values as "X / Y". */
object SeekBarSummaryProvider : Preference.SummaryProvider<Preference> {

    fun summaryOf(preference: TwinSeekBarPreference): String {
        val left = preference.formatValue(preference.primaryValue, preference.defaultPrimary)
        val right = preference.formatValue(preference.secondaryValue, preference.defaultSecondary)
        return "$left / $right"
    }

    override fun provideSummary(preference: Preference): CharSequence {
        // The cast throws if this provider is asked about any other preference type.
        return summaryOf(preference as TwinSeekBarPreference)
    }
}
