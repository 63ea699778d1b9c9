/*
 * Base-2 logarithm of the first argument. Zero gives negative infinity and negatives give NaN.
 */
package unnamed

import kotlin.math.log

class Log2Function : MathFunction("log2") {
    override fun evaluate(vararg args: Double) = log(args[0], 2.0)
}
