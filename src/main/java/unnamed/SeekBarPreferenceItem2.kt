/*
 * Builds a TwinSeekBarPreference that edits two values together, stored under
 * keyboard_key_margin_x (the base key) and keyboard_key_margin_y. titleRes sets both the title and
 * the dialog title. summaryRes and dialogTitleRes label the first and second bars. The fixed range
 * 0..100, the default pair (5, 10), the unit and the step (taken from valueType) are copied onto
 * each new preference in createPreference. SeekBarSummaryProvider then builds the summary.
 */
package unnamed

import android.content.Context
import androidx.annotation.StringRes
import androidx.preference.Preference

import com.solravex.imemodule.view.preference.TwinSeekBarPreference

class SeekBarPreferenceItem2(
    @StringRes val titleRes: Int,
    @StringRes val summaryRes: Int,
    @StringRes val dialogTitleRes: Int,
    val unit: String,
    val valueType: Int,
    @StringRes val hintRes: Int? = null,
    replaceInfo: (() -> Any?)? = null
) : PreferenceItem(
    key = "keyboard_key_margin_x",
    replaceInfo
) {

    /**
     * These fixed values are the same for every instance; only the labels, unit and step come from
     * the constructor.
     */
    private val defaultMin = 5
    private val secondaryKey = "keyboard_key_margin_y"
    private val defaultMax = 10
    private val minValue = 0
    private val maxValue = 100

    // 创建 TwinSeekBarPreference 实例
    override fun createPreference(context: Context): Preference {
        return TwinSeekBarPreference(context, null).apply {
            // 设置基本属性
            setTitle(titleRes)
            setDialogTitle(titleRes)
            primaryTitle = context.getString(summaryRes)

            // 设置主 SeekBar 的 key
           setKey(this@SeekBarPreferenceItem2.key)

            secondaryTitle = context.getString(dialogTitleRes)
            secondaryKey = this@SeekBarPreferenceItem2.secondaryKey
            // defaultLabel is set only when a hint resource was given; otherwise the preference
            // keeps its own value.
            hintRes?.let { label -> defaultLabel = context.getString(label) }
            // The default value is the pair (defaultMin, defaultMax) = (5, 10).
            setDefaultValue(Pair(defaultMin, defaultMax))
            this.minValue = this@SeekBarPreferenceItem2.minValue
            this.maxValue = this@SeekBarPreferenceItem2.maxValue
            this.unit = this@SeekBarPreferenceItem2.unit
            step = valueType

            // 其他自定义
            setIconSpaceReserved(false)
            setSingleLineTitle(false)

            // 使用 SeekBarSummaryProvider 来动态更新 summary
            summaryProvider = SeekBarSummaryProvider
        }
    }
}
