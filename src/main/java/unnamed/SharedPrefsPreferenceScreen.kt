/*
 * Builds a settings screen from typed declarations: each add method binds a value object to
 * sharedPreferences under a key, records it in items, and appends a display row to itemList,
 * returning the value so callers can read it. onScreenCreated turns itemList into Preference
 * widgets in insertion order, so rows must be added before the screen is created. Rows given a
 * shown condition are re-checked on every stored change through one listener held per instance.
 */
package unnamed

import android.content.SharedPreferences
import androidx.annotation.StringRes
import androidx.preference.Preference
import androidx.preference.PreferenceScreen

abstract class SharedPrefsPreferenceScreen(protected val sharedPreferences: SharedPreferences) : PreferenceProvider() {
    protected fun addHeader(@StringRes title: Int) {
        itemList.add(CategoryPreferenceItem(title, null))
    }

    /**
     * The returned CodecPreference and the EnumListSetting row share key, default and converter,
     * so the row writes what the value object reads; externalShown is stored on the row for
     * onScreenCreated to evaluate.
     */
    protected fun <T : Enum<*>> addListPreference(
        @StringRes nameId: Int,
        key: String,
        defaultValue: T,
        converter: ValueConverter,
        values: List<T>,
        @StringRes valueTextIds: List<Int>,
        isEnabled: (() -> Boolean)? = null,
        externalShown: (() -> Boolean)? = null
    ): CodecPreference<T> {
        val itemValue = CodecPreference(sharedPreferences, key, defaultValue, converter)
        val item = EnumListSetting(nameId, key, defaultValue, converter, values, valueTextIds, isEnabled)
        item.shown = externalShown
        items[key] = itemValue
        itemList.add(item)
        return itemValue
    }

    protected fun addNumberPreference(
        nameId: Int,
        key: String,
        defaultValue: Int,
        min: Int,
        max: Int,
        unit: String,
        step: Int = 1,
        displayFormatRes: Int? = null,
        isEnabled: (() -> Boolean)? = null
    ): IntPrefValue {
        val value = IntPrefValue(sharedPreferences, key, defaultValue)
        // Picks a slider when the range holds fewer than 500 steps, otherwise a text field: min 0,
        // max 1000, step 5 gives 200 and a slider, while step 1 gives 1000 and a text field;
        // widening to Long keeps max minus min from overflowing.
        val entryItem = if (((max.toLong() - min) / step) < 500) {
            SeekBarPreferenceItem(nameId, key, defaultValue, min, max, unit, step, displayFormatRes, isEnabled)
        } else {
            EditTextIntPreferenceItem(nameId, key, defaultValue, min, max, unit, isEnabled)
        }
        items[key] = value
        itemList.add(entryItem)
        return value
    }

    protected fun addSwitchPreference(
        @StringRes nameId: Int,
        key: String,
        defaultValue: Boolean,
        @StringRes summary: Int? = null,
        isEnabled: (() -> Boolean)? = null
    ): BooleanPreference {
        val pref = BooleanPreference(sharedPreferences, key, defaultValue)
        val item = SwitchPreferenceItem(nameId, key, defaultValue, summary, isEnabled)
        items[key] = pref
        itemList.add(item)
        return pref
    }

    // SharedPreferences keeps its listeners weakly, so the last screen's is held here.
    private var shownListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    override fun onScreenCreated(screen: PreferenceScreen) {
        val ctx = screen.context
        val shownRows = mutableListOf<Pair<Preference, () -> Boolean>>()
        for (item in itemList) {
            val pref = item.createPreference(ctx)
            // A missing factory, or one returning a non-Boolean, leaves the row enabled.
            pref.isEnabled = item.factory?.invoke() as? Boolean ?: true
            pref.isVisible = item.shown?.invoke() ?: true
            item.shown?.let { shownRows += pref to it }
            screen.addPreference(pref)
        }
        // A row's visibility follows each stored change, so a switch shows or hides its rows at once.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(shownListener)
        shownListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
            for ((pref, shown) in shownRows) pref.isVisible = shown()
        }.also(sharedPreferences::registerOnSharedPreferenceChangeListener)
    }

    protected fun addKeyMarginPreferences(
        caption: Int,
        low: Int,
        high: Int,
        alpha: Int?,
        cond: (() -> Boolean)?
    ): Pair<IntPrefValue, IntPrefValue> {
        // Both margins use fixed keys with defaults 5 and 10 and are edited through a single
        // two-value slider row.
        val first = IntPrefValue(sharedPreferences, "keyboard_key_margin_x", 5)
        val second = IntPrefValue(sharedPreferences, "keyboard_key_margin_y", 10)
        val entry = SeekBarPreferenceItem2(caption, low, high, "", 1, alpha, cond)
        items["keyboard_key_margin_x"] = first
        items["keyboard_key_margin_y"] = second
        itemList.add(entry)
        return first to second
    }
}
