package unnamed

/** The keyboard's layout: the plain keyboard, or one with the AI pane on its right. */
enum class LayoutMode {
    DEFAULT,
    AI_RIGHT_PANE,
}
