/*
 * Code-point-based text checks: whether text counts as Han-only for a language, and capping text
 * at a number of code points.
 */
package unnamed

object TextLanguageUtils {
    fun isHanOnlyFor(text: String, language: Language): Boolean {
        if (text.isBlank()) return false
        var hasHan = false
        var hasNonHanLetter = false
        var hasLetter = false
        var index = 0
        while (index < text.length) {
            val codePoint = Character.codePointAt(text, index)
            index += Character.charCount(codePoint)
            if (!Character.isLetter(codePoint)) continue
            hasLetter = true
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) hasHan = true
            else hasNonHanLetter = true
        }
        // Text with no letters, such as "123 !", counts as Han-only for any language; blank text
        // was already rejected above.
        if (!hasLetter) return true
        // Otherwise true only for SIMPLIFIED_CHINESE when every letter is Han: "中文" passes, "中a"
        // fails.
        return language == Language.SIMPLIFIED_CHINESE && hasHan && !hasNonHanLetter
    }

    fun truncateCodePoints(value: CharSequence): String {
        if (value.isEmpty()) return ""
        var index = 0
        var count = 0
        // Counts code points, not chars, so a surrogate pair is never split; the result holds at
        // most 1000 code points.
        while (index < value.length && count < 1000) {
            val codePoint = Character.codePointAt(value, index)
            index += Character.charCount(codePoint)
            count++
        }
        return value.subSequence(0, index).toString()
    }
}
