/*
 * Unary minus operator that returns the negation of its single argument.
 */
package unnamed

class NegateFunction : Operator("-", 1, false, 5000) {
    override fun evaluate(vararg args: Double): Double {
        return -args[0]
    }
}
