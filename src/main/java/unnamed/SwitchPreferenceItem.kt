/*
 * Builds an ImeSwitchPreference from the item's key, title, optional summary and default value,
 * with no reserved icon space and titles allowed to wrap onto several lines.
 */
package unnamed

import android.content.Context
import androidx.annotation.StringRes
import androidx.preference.Preference
import com.solravex.imemodule.view.preference.ImeSwitchPreference

class SwitchPreferenceItem(
    @param:StringRes private val titleRes: Int,
    key: String,
    private val defaultValue: Boolean,
    @param:StringRes private val summaryRes: Int?,
    value: (() -> Any?)?
) : PreferenceItem(key, value) {
    override fun createPreference(context: Context): Preference = ImeSwitchPreference(context).apply {
        // The qualified this is needed because the apply receiver has its own key property.
        this.key = this@SwitchPreferenceItem.key
        isIconSpaceReserved = false
        isSingleLineTitle = false
        setDefaultValue(defaultValue)
        summaryRes?.let(::setSummary)
        setTitle(titleRes)
    }
}
