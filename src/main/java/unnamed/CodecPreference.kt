package unnamed

import android.content.SharedPreferences

/**
 * A preference stored as the string its converter encodes; an unreadable string gives the default.
 */
class CodecPreference<T : Any>(
    sharedPreferences: SharedPreferences,
    key: String,
    defaultValue: T,
    private val converter: ValueConverter,
) : PreferenceProperty<T>(sharedPreferences, key, defaultValue) {

    @Suppress("UNCHECKED_CAST")
    override fun readValue(): T {
        val raw = try {
            preferences.getString(key, null)
        } catch (e: Exception) {
            null
        } ?: return defaultValue
        return runCatching { converter.decode(raw) as T }.getOrDefault(defaultValue)
    }

    override fun saveValue(value: T) {
        preferences.edit().putString(key, converter.encode(value)).apply()
    }

    override fun writeValue(editor: SharedPreferences.Editor) {
        editor.putString(key, converter.encode(readValue()))
    }
}
