/*
 * Holds the settings for one seek-bar preference and builds a DialogSeekBarPreference from them
 * each time createPreference is called. The title and the optional summary are resolved from
 * string resources through the given context.
 */
package unnamed

import android.content.Context
import androidx.annotation.StringRes
import androidx.preference.Preference
import com.solravex.imemodule.view.preference.DialogSeekBarPreference

internal class SeekBarPreferenceItem(
    @param:StringRes private val titleResId: Int,
    key: String,
    private val defaultValue: Int,
    private val minValue: Int,
    private val maxValue: Int,
    private val unit: String,
    private val stepSize: Int,
    @param:StringRes private val summaryResId: Int? = null,
    visibilityCondition: (() -> Boolean)?
) : PreferenceItem(key, visibilityCondition) {
    override fun createPreference(context: Context): Preference = DialogSeekBarPreference(context).apply {
        // The qualified this is needed because the apply receiver has its own key, minValue,
        // maxValue, unit and stepSize properties, which would otherwise shadow this item's values.
        key = this@SeekBarPreferenceItem.key
        isIconSpaceReserved = false
        isSingleLineTitle = false
        summaryProvider = DialogSeekBarSummaryProvider
        // summaryText is set only when a summary resource was given. Otherwise the preference
        // keeps whatever its own summaryText holds.
        summaryResId?.let { summaryText = context.getString(it) }
        setDefaultValue(defaultValue)
        setTitle(titleResId)
        setDialogTitle(titleResId)
        this.minValue = this@SeekBarPreferenceItem.minValue
        this.maxValue = this@SeekBarPreferenceItem.maxValue
        unit = this@SeekBarPreferenceItem.unit
        stepSize = this@SeekBarPreferenceItem.stepSize
    }
}
