/*
 * Reports an unknown name in an expression; the message quotes the text from start to end and
 * gives the start position.
 */
package unnamed

class UnknownFunctionException(
    expression: String, start: Int, end: Int
) : IllegalArgumentException() {
    override val message: String =
        "Unknown function or variable '${ExpressionText.slice(expression, start, end)}' at pos $start in expression '$expression'"

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
