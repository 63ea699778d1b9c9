/*
 * Float property over SharedPreferences; writes go through apply, so they reach disk
 * asynchronously.
 */
package unnamed

import android.content.SharedPreferences

class FloatPreference(sharedPreferences: SharedPreferences, key: String, default: Float) : PreferenceProperty<Float>(sharedPreferences, key, default) {
  /**
   * If the read throws, for example because a non-float is stored under the key, the default is
   * saved over it and returned.
   */
  override fun readValue(): Float =
    try { preferences.getFloat(key, default) } catch (e: Exception) { saveValue(default); default }

  override fun writeValue(editor: SharedPreferences.Editor) {
    editor.putFloat(key, readValue())
  }

  override fun saveValue(value: Float) {
    val editor = preferences.edit()
    editor.putFloat(key, value)
    editor.apply()
  }
}
