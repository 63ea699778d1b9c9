/*
 * Stores an Int preference under key, writing defaultValue back when reading fails.
 */
package unnamed

import android.content.SharedPreferences

class IntPrefValue(
    sharedPreferences: SharedPreferences,
    key: String,
    defaultValue: Int,
) : PreferenceValue<Int>(sharedPreferences, key, defaultValue) {

    override fun writeValue(editor: SharedPreferences.Editor) {
        editor.putInt(key, readValue())
    }

    /**
     * getInt throws ClassCastException when key holds another type; the catch then replaces that
     * entry with defaultValue and returns it.
     */
    override fun readValue(): Int = try {
        preferences.getInt(key, defaultValue)
    } catch (e: Exception) {
        setValue(defaultValue)
        defaultValue
    }

    override fun setValue(value: Int) {
        val editor = preferences.edit()
        editor.putInt(key, value)
        editor.apply()
    }
}
