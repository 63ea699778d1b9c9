package unnamed

/** What a key gesture commits: a text, an enter, or one of the swipe actions of the special keys. */
enum class KeyKind {
    None,
    SwitchIME,
    EnglishCell,
    Revertl,
    Clear,
    Enter,
    Text,
}
