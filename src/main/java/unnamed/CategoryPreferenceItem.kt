/*
 * Builds a PreferenceCategory header whose title comes from titleRes, with no indent reserved for
 * an icon.
 */
package unnamed

import android.content.Context

import androidx.preference.Preference
import androidx.preference.PreferenceCategory

class CategoryPreferenceItem(
    private val titleRes: Int,
    factory: (() -> Any?)?
) : PreferenceItem("", factory) {
    override fun createPreference(context: Context): Preference {
        return PreferenceCategory(context).apply {
            isIconSpaceReserved = false
            setTitle(titleRes)
        }
    }
}
