package unnamed

import android.content.SharedPreferences

/**
 * A preference whose subclasses write through setValue; saving goes through it.
 */
abstract class PreferenceValue<T : Any>(
    sharedPreferences: SharedPreferences,
    key: String,
    defaultValue: T,
) : PreferenceProperty<T>(sharedPreferences, key, defaultValue) {

    abstract override fun setValue(value: T)

    override fun saveValue(value: T) = setValue(value)
}
