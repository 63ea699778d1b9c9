/*
 * Builds a ListPreference whose stored values are enum constants encoded by codec and whose shown
 * labels come from string resources.
 */
package unnamed

import android.content.Context

import androidx.preference.ListPreference
import androidx.preference.Preference

class EnumListSetting(
    private val titleResId: Int,
    key: String,
    private val defaultValue: Enum<*>,
    private val codec: ValueConverter,
    private val entryValues: List<Enum<*>>,
    private val entryLabels: List<Int>,
    onChanged: (() -> Any?)?
) : PreferenceItem(key, onChanged) {
    override fun createPreference(context: Context): Preference {
        return ListPreference(context).apply {
            setKey(this@EnumListSetting.key)
            setIconSpaceReserved(false)
            setSingleLineTitle(false)
            // Entries and entryValues pair up by index, so entryValues and entryLabels must have
            // the same length and order.
            entryValues = this@EnumListSetting.entryValues.map { codec.encode(it) }.toTypedArray()
            setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance())
            // The default goes through the same codec, so it matches one of the encoded entry
            // values.
            setDefaultValue(codec.encode(defaultValue))
            setTitle(titleResId)
            entries = this@EnumListSetting.entryLabels.map { context.getString(it) }.toTypedArray()
            dialogTitle = context.getString(titleResId)
        }
    }
}
