package unnamed

/** What ExpressionSuggestions leaves alone: text that is no calculation. */
object ExpressionChecks {
    /** A tail without any digit (a word's last letters, a lone parenthesis) is not a calculation. */
    fun isUnsupported(expression: String): Boolean = expression.none { it.isDigit() }

    /** A bare number has nothing to compute. */
    fun isTrivial(expression: String): Boolean = expression.matches(Regex("[+-]?\\d*\\.?\\d*"))
}
