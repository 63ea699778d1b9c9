/*
 * Hyperbolic cosine registered as "cosh"; only the first argument is used.
 */
package unnamed

import kotlin.math.cosh

class CoshFunction : MathFunction("cosh") {
    override fun evaluate(vararg args: Double): Double = cosh(args[0])
}
