/*
 * Validates a string of digits 2 to 9 with apostrophes and strips its last apostrophe.
 */
package unnamed

object QuotedDigitsParser {
    /**
     * 输入只含 2-9 的数字和单引号，且最后一个单引号两侧都是数字时，
     * 返回去掉该单引号后的字符串，否则返回 null
     */
    fun extractQuotedDigits(rawInput: String): String? {
        val quoteIndex: Int = rawInput.lastIndexOf('\'')
        // A quote at index 0 or at the end lacks a neighbour on one side, so the result is null.
        if (quoteIndex <= 0 || quoteIndex >= rawInput.length - 1) return null

        val firstDigit = rawInput.get(quoteIndex - 1)
        val secondDigit = rawInput.get(quoteIndex + 1)
        if (firstDigit !in '2'..'9' || secondDigit !in '2'..'9') return null

        for (c in rawInput.toCharArray()) {
            if (c != '\'' && !(c >= '2' && c <= '9')) {
                return null
            }
        }
        // Only the last quote is removed: "2'3'4" has neighbours 3 and 4, so it returns "2'34".
        return rawInput.removeRange(quoteIndex, quoteIndex + 1).toString()
    }
}
