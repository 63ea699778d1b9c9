package unnamed

/**
 * Binary multiplication, at the precedence of division.
 */
class MultiplyFunction : Operator("*", 2, true, 1000) {
    override fun evaluate(vararg args: Double): Double = args[0] * args[1]
}
