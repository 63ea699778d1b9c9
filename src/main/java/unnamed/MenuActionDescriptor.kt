package unnamed

/**
 * Defaults describe a customizable action with no online or contextual restriction.
 */
data class MenuActionDescriptor(
    val mode: MenuMode,
    val customizable: Boolean = true,
    val onlineOnly: Boolean = false,
    val contextualOnly: Boolean = false
)
