/*
 * Binary exponentiation operator that returns the first argument raised to the second.
 */
package unnamed

/**
 * Exponentiation operator
 */
class PowerOperator : Operator("^", 2, false, 10000) {
    override fun evaluate(vararg args: Double): Double {
        return Math.pow(args[0], args[1])
    }
}
