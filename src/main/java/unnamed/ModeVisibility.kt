/*
 * Decides whether each menu mode is shown. Voice-input modes are hidden outright, and every other
 * mode defers to its descriptor, checked against a legacy visibility snapshot.
 */
package unnamed

object ModeVisibility {
    /**
     * 这些模式一律不可见，isVisible 对其直接返回 false。
     */
    val voiceInputModes = setOf(MenuMode.VoiceInput)

    /**
     * Built once for every enum value. The seven submenu modes are unimplemented, while Search,
     * Translate and MoreMenu are implemented without a submenu; all remaining modes get neither
     * flag.
     */
    val modeSettings = MenuMode.values().associateWith { mode ->
        when (mode) {
            MenuMode.ExpertPicker,
            MenuMode.Paste,
            MenuMode.Copy,
            MenuMode.Format,
            MenuMode.Dictation,
            MenuMode.Folders,
            MenuMode.Dismiss -> MenuActionDescriptor(mode, implemented = false, opensSubmenu = true)
            MenuMode.Search,
            MenuMode.Translate,
            MenuMode.MoreMenu -> MenuActionDescriptor(mode, implemented = true, opensSubmenu = false)
            else -> MenuActionDescriptor(mode, implemented = false, opensSubmenu = false)
        }
    }

    fun isVisible(
        mode: MenuMode,
        legacyVisibility: ReturnModes.Snapshot = ReturnModes.currentSnapshot()
    ): Boolean {
        if (mode in voiceInputModes) return false
        // getValue cannot miss here, because the map has a key for every MenuMode.
        return modeSettings.getValue(mode).isVisible(legacyVisibility)
    }
}
