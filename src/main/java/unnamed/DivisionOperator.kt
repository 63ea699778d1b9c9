/*
 * Divides the first argument by the second; a zero divisor throws instead of giving infinity.
 */
package unnamed

class DivisionOperator : Operator("/", 2, true, 1000) {
    override fun calculate(vararg args: Double): Double {
        if (args[1] == 0.0) {
            throw ArithmeticException("Division by zero!")
        }
        return args[0] / args[1]
    }
}
