package unnamed

/**
 * An operator of the calculator: its symbol, how many operands it takes, whether it groups from the
 * left, and its precedence (higher binds tighter). The operators name their work evaluate, apply or
 * calculate; the three are one method, each handing on to the next until a subclass answers.
 */
abstract class Operator(
    val symbol: String,
    val numOperands: Int,
    val leftAssociative: Boolean,
    val precedence: Int
) {
    open fun evaluate(vararg args: Double): Double = apply(*args)

    open fun apply(vararg args: Double): Double = calculate(*args)

    open fun calculate(vararg args: Double): Double =
        throw UnsupportedOperationException("Operator '$symbol' has no evaluation")
}
