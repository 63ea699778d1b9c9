package unnamed

/** What a side key of the full-display keyboard opens; stored by name. */
enum class DisplayPosition {
    None,
    SwitchLanguage,
    KeyboardSwitch,
    Clipboard,
    Phrases;

    companion object {
        /** The key bar names SwitchLanguage so. */
        @JvmField
        val LanguageSwitch = SwitchLanguage
    }
}
