/*
 * Postfix percent operator that divides its operand by 100, so 50 becomes 0.5.
 */
package unnamed

class PercentFunction : Operator("%", 1, true, 1000) {
    override fun evaluate(vararg args: Double) = args[0] / 100
}
