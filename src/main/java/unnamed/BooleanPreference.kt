/*
 * Boolean preference backed by SharedPreferences whose reads fall back to the default, storing it,
 * whenever reading the key throws.
 */
package unnamed

import android.content.SharedPreferences

class BooleanPreference(sharedPreferences: SharedPreferences, key: String, defaultValue: Boolean) :
    PreferenceProperty<Boolean>(sharedPreferences, key, defaultValue) {
    override fun readValue(): Boolean {
        return try {
            preferences.getBoolean(key, defaultValue)
        } catch (ignored: Exception) {
            // A stored value of another type makes getBoolean throw, so the key is overwritten
            // with the default and later reads succeed.
            saveValue(defaultValue)
            defaultValue
        }
    }

    override fun saveValue(value: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    override fun writeValue(editor: SharedPreferences.Editor) {
        editor.putBoolean(key, readValue())
    }
}
