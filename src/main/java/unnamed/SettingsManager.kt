/*
 * Holds the app's SharedPreferences and a fixed set of preference providers, which are registered
 * into listeners as the object is built. The companion keeps one process-wide instance, and
 * reading it before it is set throws. preferenceListener looks up a changed key in every provider,
 * passes the freshly read value to that item's change listeners, and then broadcasts the change.
 * commitAll copies every provider's items into the device-protected default preferences.
 */
package unnamed

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.solravex.imemodule.application.ImeSdkApplication

class SettingsManager(private val sharedPreferences: SharedPreferences) {

    companion object {
        /**
         * Backing value for instance, null until the setter runs.
         */
        private var shared: SettingsManager? = null

        /** Set by ImeSdkApplication.prepareForImeService; reading it before then throws. */
        @get:JvmName("requireInstance")
        var instance: SettingsManager
            get() = shared ?: throw IllegalStateException("SettingsManager is not set up")
            set(value) {
                shared = value
            }

        /**
         * Static access to a manager's private preferences.
         */
        @JvmStatic
        fun getPreferences(manager: SettingsManager): SharedPreferences {
            return manager.sharedPreferences
        }

        @JvmStatic
        fun getInstance(): SettingsManager = instance
    }

    val preferences: SharedPreferences get() = sharedPreferences

    /**
     * Must stay declared above the provider properties. Their initialisers call registerProvider
     * during construction, which adds to this list, so providers end up here in declaration order.
     */
    val listeners = ArrayList<PreferenceProvider>()
    val layoutPrefs = registerProvider(InputPreferences(this))
    val candidatePrefs = registerProvider(WrappedViewHolder(this))
    val fontPrefs = registerProvider(HandWritingSettings(this))
    val keyPrefs = registerProvider(ImeOptions(this))
    val skinPrefs = registerProvider(ClipboardSettings(this))
    val shortcutPrefs = registerProvider(AiSettingsPage(this))
    val voicePrefs = registerProvider(HideIconSwitchPreference(this))

    /**
     * Copies every managed preference into the device-protected default preferences.
     */
    fun commitAll() {
        // Writes go to a separate store in device-protected storage, not to sharedPreferences.
        val preferences: SharedPreferences = PreferenceManager
            .getDefaultSharedPreferences(
            ImeSdkApplication.context.createDeviceProtectedStorageContext()
        )
        val editor = preferences.edit()
        // Every provider's items are written into one editor, so the seven groups are saved
        // together.
        for (entry in layoutPrefs.items.entries) {
            entry.value.writeValue(editor)
        }
        for (entry2 in keyPrefs.items.entries) {
            entry2.value.writeValue(editor)
        }
        for (entry3 in candidatePrefs.items.entries) {
            entry3.value.writeValue(editor)
        }
        for (entry4 in fontPrefs.items.entries) {
            entry4.value.writeValue(editor)
        }
        for (entry5 in skinPrefs.items.entries) {
            entry5.value.writeValue(editor)
        }
        for (entry6 in shortcutPrefs.items.entries) {
            entry6.value.writeValue(editor)
        }
        for (entry7 in voicePrefs.items.entries) {
            entry7.value.writeValue(editor)
        }
        // A single asynchronous apply covers all providers.
        editor.apply()
    }

    /**
     * Adds the provider to listeners and returns that same provider, so a property can be
     * initialised with it. The lambda only yields the provider.
     */
    fun <T: PreferenceProvider> registerProvider(provider: T): T {
        val providerF: (SharedPreferences) -> PreferenceProvider = { provider }
        listeners.add(providerF(sharedPreferences))
        return provider
    }

    val preferenceListener =
        SharedPreferences.OnSharedPreferenceChangeListener { preferences: SharedPreferences?, key: String? ->
            if (key == null) return@OnSharedPreferenceChangeListener
            for (listener in listeners) {
                val item = listener.items[key]
                // Skips providers without this key, and items whose lazy listener list was never
                // created or is empty. Checking isInitialized avoids creating the list.
                if (item == null || !item.listeners.isInitialized() || item.listeners.value.isEmpty()) {
                    continue
                }
                // The value is read once and shared by all listeners of the item.
                val readValue: Any? = item.readValue()
                // Iterates over a copy, so a listener can add or remove listeners during onChange.
                for (changeListener in item.listeners.value.toList()) {
                    @Suppress("UNCHECKED_CAST")
                    (changeListener as ClipboardContentListener<Any?>).onChange(item.key, readValue)
                }
            }
            // The broadcast goes out for every non-null key, even when no listener matched.
            PreferenceBroadcast.sendChange(ImeSdkApplication.context, preferences!!, key)
        }

}
