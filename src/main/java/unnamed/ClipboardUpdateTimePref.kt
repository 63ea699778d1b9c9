package unnamed

import android.content.SharedPreferences

/**
 * When the clipboard content in the settings was last captured, in milliseconds; 0 before the
 * first capture.
 */
class ClipboardUpdateTimePref(sharedPreferences: SharedPreferences) :
    PreferenceProperty<Long>(sharedPreferences, "clipboard_update_time", 0L) {

    override fun readValue(): Long = try {
        preferences.getLong(key, defaultValue)
    } catch (e: Exception) {
        saveValue(defaultValue)
        defaultValue
    }

    override fun saveValue(value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    override fun writeValue(editor: SharedPreferences.Editor) {
        editor.putLong(key, readValue())
    }
}
