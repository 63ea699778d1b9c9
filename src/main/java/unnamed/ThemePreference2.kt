/*
 * A settings item that creates a ThemeSelectPreference with a built-in default theme, copying this
 * item's key and title onto it, plus the summary when one is given.
 */
package unnamed

import android.content.Context
import androidx.annotation.StringRes
import androidx.preference.Preference
import com.solravex.imemodule.data.theme.Theme
import com.solravex.imemodule.view.preference.ThemeSelectPreference

/**
 * 主题选择项（Builtin）：创建 [ThemeSelectPreference]。
 */
class ThemePreference2(
    @StringRes private val titleRes: Int,
    key: String,
    private val defaultValue: Theme.Builtin,
    @StringRes private val summaryRes: Int?,
    searchKeywords: (() -> Unit)?,
) : PreferenceItem(key, searchKeywords) {

    override fun createPreference(context: Context): Preference =
        ThemeSelectPreference(context, defaultValue).apply {
            // The qualified this is needed because a plain key inside apply would be the
            // preference's own property.
            key = this@ThemePreference2.key
            isIconSpaceReserved = false
            isSingleLineTitle = false
            summaryRes?.let { setSummary(it) }
            setTitle(this@ThemePreference2.titleRes)
        }
}
