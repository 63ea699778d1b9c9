package unnamed

/** The background and the text/icon colour of one menu row. */
data class ItemColors(val background: Int, val foreground: Int)
