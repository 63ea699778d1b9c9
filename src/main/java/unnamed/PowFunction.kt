/*
 * Two-argument math function named "pow" that raises the first argument to the second.
 */
package unnamed

import kotlin.math.pow

class PowFunction : MathFunction("pow", 2) {
    override fun evaluate(vararg args: Double): Double {
        return args[0].pow(args[1])
    }
}
