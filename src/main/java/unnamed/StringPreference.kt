/*
 * A String preference that reads with its default and saves through apply(). If a read throws, for
 * example because the key holds a non-string value, the entry is overwritten with the default and
 * the default is returned.
 */
package unnamed

import android.content.SharedPreferences

class StringPreference(sharedPreferences: SharedPreferences, key: String, defaultValue: String) : PreferenceProperty<String>(sharedPreferences, key, defaultValue) {

    override fun writeValue(editor: SharedPreferences.Editor) {
        editor.putString(key, readValue())
    }

    override fun readValue(): String {
        try {
            return preferences.getString(key, this.defaultValue)!!
        } catch (e: Exception) {
            this.setStringValue(this.defaultValue)
        }
        return this.defaultValue
    }

    override fun saveValue(obj: String) {
        setStringValue(obj)
    }

    fun setStringValue(value: String) {
        val edit = this.preferences.edit()
        edit.putString(this.key, value)
        edit.apply()
    }
}
