package unnamed

/**
 * Defaults describe a customizable action with no online or contextual restriction.
 */
data class MenuActionDescriptor(
    val mode: MenuMode,
    val customizable: Boolean = true,
    val onlineOnly: Boolean = false,
    val contextualOnly: Boolean = false,
    val implemented: Boolean = false,
    val opensSubmenu: Boolean = false,
) {
    /**
     * A submenu that is not implemented is not offered; the legacy 帮润色 and 话术 entries follow
     * their settings.
     */
    fun isVisible(legacyVisibility: ReturnModes.Snapshot): Boolean =
        (implemented || !opensSubmenu) && ReturnModes.canReturnIn(mode, legacyVisibility)
}
