/*
 * Accepts text as a candidate and returns it trimmed. It returns null if the text is empty, equals
 * the trimmed last handled text, looks like a URL, or fails the counts that follow.
 */
package unnamed

private val urlPattern = Regex("(?i)(https?://|www\\.|[a-z0-9-]+\\.(com|cn|net|org)(/|\\b))")

internal fun filterCandidate(candidate: CharSequence?, lastHandledText: String): String? {
    val text = candidate?.toString()?.trim().orEmpty()
    if (text.isEmpty()) return null
    if (text == lastHandledText.trim()) return null
    if (urlPattern.containsMatchIn(text)) return null

    var total = 0
    var cjkCount = 0
    var letterCount = 0
    var index = 0
    while (index < text.length) {
        val codePoint = Character.codePointAt(text, index)
        total++
        if (isCjkCodePoint(codePoint)) {
            cjkCount++
            letterCount++
        } else if (Character.isLetterOrDigit(codePoint)) {
            letterCount++
        }
        index += Character.charCount(codePoint)
    }
    // The counts are in code points. A candidate needs 5 to 30 in total, at least 2 CJK
    // ideographs, and letters, digits or ideographs making up a third or more. For example,
    // "你好abc!!" passes with 7, 2 and 5.
    if (total !in 5..30) return null
    if (cjkCount < 2) return null
    if (letterCount * 3 < total) return null
    return text
}

/**
 * These ranges are the CJK ideograph blocks, including the compatibility and supplementary-plane
 * blocks.
 */
private fun isCjkCodePoint(codePoint: Int): Boolean =
    codePoint in 0x3400..0x4DBF ||
        codePoint in 0x4E00..0x9FFF ||
        codePoint in 0xF900..0xFAFF ||
        codePoint in 0x20000..0x2EBEF ||
        codePoint in 0x30000..0x323AF
