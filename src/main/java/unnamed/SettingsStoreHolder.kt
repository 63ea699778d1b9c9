/*
 * Creates SettingsHolder.instance on first use and returns that same instance on later calls.
 */
package unnamed

object SettingsStoreHolder {
    fun instance(): SettingsHolder {
        if (SettingsHolder.instance == null) {
            SettingsHolder.instance = SettingsHolder()
        }
        return SettingsHolder.instance!!
    }
}
