package unnamed

/** The settings screens reach the settings (SettingsManager) through this name. */
object ServiceHolder {
    @JvmStatic
    fun getService(): SettingsManager = SettingsManager.getInstance()
}
