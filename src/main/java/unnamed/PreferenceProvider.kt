/*
 * Base for settings providers that register PreferenceProperty objects by key and keep a separate
 * list of PreferenceItem. Subclasses may hook screen creation.
 */
package unnamed

import androidx.preference.PreferenceScreen

abstract class PreferenceProvider {
    val items = mutableMapOf<String, PreferenceProperty<*>>()
    val itemList = mutableListOf<PreferenceItem>()

    open fun onScreenCreated(screen: PreferenceScreen) {}

    /**
     * Stores the property under its key; a later property with the same key replaces the earlier
     * one.
     */
    fun PreferenceProperty<*>.addItem() {
        items[key] = this
    }
}
