package unnamed

/** What the full-display keyboard's centre (the space bar) does; stored by name. */
enum class CenterDisplay {
    MoveCursor,
    None,
}
