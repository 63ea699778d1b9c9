/*
 * Holds a buffer and three label strings and builds labels truncated at the start. The short label
 * (24 code points) shows rawText when overrideText is non-blank, else baseText.
 */
package unnamed

class TextLabel {
    val buffer = StringBuilder()

    var baseText = ""
    var rawText = ""
    var overrideText = ""

    fun codePointLength(): Int = buffer.codePointCount(0, buffer.length)

    fun shortLabel() = truncateStart(24, if (overrideText.isNotBlank()) rawText else baseText)

    fun longLabel() = truncateStart(36, overrideText.ifBlank { rawText })

    companion object {
        // Keeps the last maxCodePoints code points and prefixes an ellipsis when text was cut.
        @JvmStatic
        fun truncateStart(maxCodePoints: Int, value: String): String {
            val codePointCount = value.codePointCount(0, value.length)
            if (codePointCount <= maxCodePoints) return value
            // Example: 30 code points with a maximum of 24 skip the first 6, keeping the last 24
            // whole characters behind the ellipsis.
            val cut = value.offsetByCodePoints(0, codePointCount - maxCodePoints)
            return "…${value.substring(cut)}"
        }
    }
}
