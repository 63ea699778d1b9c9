/*
 * Base for preference groups backed by one SharedPreferences. Each factory builds a typed
 * preference and stores it in items under its key before returning it.
 */
package unnamed

import android.content.SharedPreferences

abstract class PreferenceRegistry(
    val sharedPreferences: SharedPreferences,
) : PreferenceProvider() {
    fun booleanPref(key: String, defaultValue: Boolean): BooleanPreference {
        return BooleanPreference(sharedPreferences, key, defaultValue).also { items[key] = it }
    }

    /**
     * Always registered under the fixed key clipboard_update_time.
     */
    fun clipboardUpdateTime(): ClipboardUpdateTimePref {
        return ClipboardUpdateTimePref(sharedPreferences).also { items["clipboard_update_time"] = it }
    }

    fun floatPref(key: String, defaultValue: Float): FloatPreference {
        return FloatPreference(sharedPreferences, key, defaultValue).also { items[key] = it }
    }

    /**
     * Takes the default before the key, unlike the other factories.
     */
    fun intPref(defaultValue: Int, key: String): IntPrefValue {
        return IntPrefValue(sharedPreferences, key, defaultValue).also { items[key] = it }
    }

    fun stringPref(key: String, defaultValue: String): StringPreference {
        return StringPreference(sharedPreferences, key, defaultValue).also { items[key] = it }
    }
}
