/*
 * Tests whether a string consists entirely of Han-script characters.
 */
package unnamed

object HanScriptUtils {
    fun isAllHan(text: String): Boolean {
        // Empty text counts as not Han.
        if (text.isEmpty()) return false
        var i = 0
        while (i < text.length) {
            val cp = text.codePointAt(i)
            if (Character.UnicodeScript.of(cp) != Character.UnicodeScript.HAN) return false
            // Steps by code point, so supplementary Han characters stored as surrogate pairs are
            // checked whole.
            i += Character.charCount(cp)
        }
        return true
    }
}
