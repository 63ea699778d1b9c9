package unnamed

import android.content.SharedPreferences

class IntPrefValue(
    sharedPreferences: SharedPreferences,
    key: String,
    defaultValue: Int,
) : PreferenceValue<Int>(sharedPreferences, key, defaultValue) {

    override fun writeTo(editor: SharedPreferences.Editor) {
        editor.putInt(key, getStoredValue())
    }

    /**
     * getInt throws when the key holds a non-int value; that entry is then overwritten with the
     * default.
     */
    override fun getStoredValue(): Int = try {
        preferences.getInt(key, defaultValue)
    } catch (e: Exception) {
        setStoredValue(defaultValue)
        defaultValue
    }

    override fun setStoredValue(value: Int) {
        val editor = preferences.edit()
        editor.putInt(key, value)
        editor.apply()
    }
}
