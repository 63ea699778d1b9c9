package unnamed

import androidx.preference.PreferenceScreen

abstract class PreferenceProvider {
    val items = mutableMapOf<String, ThemePreference>()
    val itemList = mutableListOf<ThemePreference>()

    open fun onScreenCreated(screen: PreferenceScreen) {}

    fun ThemePreference.addItem() {
        items[key] = this
    }
}
