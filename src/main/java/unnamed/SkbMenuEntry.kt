package unnamed

/** One toolbar or function-grid entry: its label, its icon and the mode it runs. */
data class SkbMenuEntry(
    val funName: String,
    val order: Int,
    val skbMenuMode: MenuMode,
) {
    val iconRes: Int get() = order
    val mode: MenuMode get() = skbMenuMode
}
