/*
 * Turns line endings into \n, drops control characters except newline and tab, and trims the text.
 * The result is capped at 20,000 code points, and empty results become null.
 */
package unnamed

object TextSanitizer {

    private const val MAX_CHARACTERS = 20_000

    fun sanitize(sequence: CharSequence?): String? {
        val clean = sequence?.toString()?.replace("\r\n", "\n")?.replace('\r', '\n')?.let { text ->
            StringBuilder(text.length).apply {
                text.forEach { char ->
                    if (char == '\n' || char == '\t' || !char.isISOControl())
                        append(char)
                }
            }.toString().trim()
        }.orEmpty()
        return if (clean.isEmpty()) null
        else if (clean.codePointCount(0, clean.length) > MAX_CHARACTERS)
            // Cutting by code points keeps surrogate pairs whole.
            clean.substring(0, clean.offsetByCodePoints(0, MAX_CHARACTERS))
        else clean
    }

}
