/*
 * Square root of the first argument; negative input gives NaN.
 */
package unnamed

import kotlin.math.sqrt

class SqrtFunction : MathFunction("sqrt") {

    override fun evaluate(vararg args: Double): Double {
        return sqrt(args[0])
    }
}
