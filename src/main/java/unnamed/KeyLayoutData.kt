package unnamed

/**
 * The T9 keyboard on a wide screen: a number pad beside the letter keys (KeyboardLayouts.fillRows).
 */
object KeyLayoutData {
    /** A screen at least as wide as it is high gets the wide T9 layout. */
    fun isCompactSize(screenWidth: Int, screenHeight: Int): Boolean = screenWidth >= screenHeight

    /** The number pad's four rows: an operator in the narrow first column, then three keys. */
    val rows: List<List<String>> = listOf(
        listOf("+", "1", "2", "3"),
        listOf("-", "4", "5", "6"),
        listOf("*", "7", "8", "9"),
        listOf("/", ",", "0", "."),
    )

    /** Widths of the bottom row's 符号, 123, space and 中/英 keys and the enter item, from x 0.51 to 0.995. */
    val widths: List<Double> = listOf(0.08, 0.08, 0.165, 0.08, 0.08)
}
