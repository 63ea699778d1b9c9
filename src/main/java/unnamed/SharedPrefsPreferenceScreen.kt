package unnamed

import android.content.SharedPreferences
import androidx.annotation.StringRes
import androidx.preference.PreferenceScreen

abstract class SharedPrefsPreferenceScreen(protected val sharedPreferences: SharedPreferences) : PreferenceProvider() {
    protected fun addHeader(@StringRes title: Int) {
        itemList.add(CategoryPreferenceItem(title, null))
    }

    protected fun addListPreference(
        @StringRes titleId: Int,
        key: String,
        defaultValue: Enum<*>,
        codec: ValueConverter,
        entryValues: List<Enum<*>>,
        @StringRes entryLabels: List<Int>,
        enabledCondition: (() -> Boolean)? = null
    ): CodecPreference {
        val itemValue = CodecPreference(sharedPreferences, key, defaultValue, codec)
        val item = EnumListSetting(titleId, key, defaultValue, codec, entryValues, entryLabels, enabledCondition)
        // A repeated key replaces the stored value holder, but itemList keeps both rows.
        items[key] = itemValue
        itemList.add(item)
        return itemValue
    }

    protected fun addNumberPreference(
        labelId: Int,
        key: String,
        default: Int,
        low: Int,
        high: Int,
        unit: String,
        step: Int = 1,
        alpha: Int? = null,
        cond: (() -> Boolean)? = null
    ): IntPrefValue {
        val value = IntPrefValue(sharedPreferences, key, default)
        // Steps are counted in Long so high - low cannot overflow Int; step must not be 0.
        // Example: 0..1000 with step 1 gives 1000 steps, so a text field is used instead of a seek
        // bar.
        val entryItem = if (((high.toLong() - low) / step) < 500) {
            SeekBarPreferenceItem(labelId, key, default, low, high, unit, step, alpha, cond)
        } else {
            EditTextIntPreferenceItem(labelId, key, default, low, high, unit, cond)
        }
        items[key] = value
        itemList.add(entryItem)
        return value
    }

    protected fun addSwitchPreference(
        @StringRes titleId: Int,
        key: String,
        default: Boolean,
        @StringRes summary: Int? = null,
        enabledCondition: (() -> Boolean)? = null
    ): BooleanPreference {
        val pref = BooleanPreference(sharedPreferences, key, default)
        val item = SwitchPreferenceItem(titleId, key, default, summary, enabledCondition)
        items[key] = pref
        itemList.add(item)
        return pref
    }

    override fun onScreenCreated(screen: PreferenceScreen) {
        val ctx = screen.context
        for (item in itemList) {
            val pref = item.createPreference(ctx)
            // A null condition means enabled; the condition runs once, when the screen is built.
            pref.isEnabled = item.factory?.invoke() ?: true
            screen.addPreference(pref)
        }
    }

    protected fun addKeyMarginPreferences(
        caption: Int,
        low: Int,
        high: Int,
        alpha: Int?,
        cond: (() -> Boolean)?
    ): Pair<IntPrefValue, IntPrefValue> {
        val first = IntPrefValue(sharedPreferences, "keyboard_key_margin_x", 5)
        val second = IntPrefValue(sharedPreferences, "keyboard_key_margin_y", 10)
        // One seek bar row drives both margins (defaults 5 for x and 10 for y), so itemList gets a
        // single entry for two keys.
        val entry = SeekBarPreferenceItem2(caption, low, high, "", 1, alpha, cond)
        items["keyboard_key_margin_x"] = first
        items["keyboard_key_margin_y"] = second
        itemList.add(entry)
        return first to second
    }
}
