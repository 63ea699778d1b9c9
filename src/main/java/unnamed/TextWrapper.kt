package unnamed

/** Turns typed text into its committed form before ImeService commits it. */
object TextWrapper {
    // Placeholder: The toolbar and its menu: actions, function grid, layout picker, settings toggles, keyboard height
    @JvmStatic
    fun wrap(text: String): String = text
}
