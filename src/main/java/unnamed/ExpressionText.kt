package unnamed

object ExpressionText {
    /** The part of [expression] from [start] to [end], end exclusive. */
    fun slice(expression: String, start: Int, end: Int): String = expression.substring(start, end)
}
