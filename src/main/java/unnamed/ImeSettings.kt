package unnamed

/** The keyboard's views reach the settings (SettingsManager) through this name. */
object ImeSettings {
    @JvmStatic
    val instance: SettingsManager? get() = SettingsManager.instance
}
