/*
 * Wraps kotlin.math.expm1 (e^x minus 1) as a MathFunction, reading only the first argument.
 */
package unnamed

import kotlin.math.expm1

class Expm1Function : MathFunction("expm1", 1) {
    override fun evaluate(vararg args: Double): Double = expm1(args[0])
}
