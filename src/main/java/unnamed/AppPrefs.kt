package unnamed

/** The candidates bar and keyboard layouts reach the settings (SettingsManager) through this name. */
object AppPrefs {
    @get:JvmName("instanceOrNull")
    @JvmStatic
    val instance: SettingsManager? get() = SettingsManager.instance

    @JvmStatic
    fun getInstance(): SettingsManager = SettingsManager.getInstance()
}
