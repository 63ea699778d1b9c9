package unnamed

/** Turns typed text into its committed form before ImeService commits it. */
object TextWrapper {
    /**
     * The 花漾字 styles: each puts its combining marks after every character but spaces and line
     * breaks, so 火星文 gives 你͜͡好͜͡ for 你好. Disabled, or the style turned off in the menu,
     * commits the text as typed.
     */
    private val marks = mapOf(
        FlowerTypeface.Mars to "\u035C\u0361",
        FlowerTypeface.FlowerVine to "\u0489",
        FlowerTypeface.Messy to "\u0334\u0337",
        FlowerTypeface.Germinate to "\u0353\u033D",
        FlowerTypeface.Fog to "\u0488",
        FlowerTypeface.ProhibitAccess to "\u20E0",
        FlowerTypeface.Grass to "\u0359\u0347",
        FlowerTypeface.Wind to "\u033E",
    )

    @JvmStatic
    fun wrap(text: String): String {
        val mark = marks[FlowerTypefaceSettings.current]
        if (mark == null || !FlowerTypefaceSettings.enabled) return text
        val out = StringBuilder()
        var i = 0
        while (i < text.length) {
            val cp = text.codePointAt(i)
            out.appendCodePoint(cp)
            if (!Character.isWhitespace(cp)) out.append(mark)
            i += Character.charCount(cp)
        }
        return out.toString()
    }
}
