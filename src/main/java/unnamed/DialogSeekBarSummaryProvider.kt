/*
 * Shows a seek-bar preference's current value, formatted by that preference, as its summary.
 */
package unnamed

import androidx.preference.Preference
import com.solravex.imemodule.view.preference.DialogSeekBarPreference

object DialogSeekBarSummaryProvider : Preference.SummaryProvider<Preference> {
    override fun provideSummary(preference: Preference): CharSequence {
        // The cast throws ClassCastException if this provider is set on any other preference type.
        val seekBarPreference = preference as DialogSeekBarPreference
        return seekBarPreference.formatValue(seekBarPreference.value)
    }
}
