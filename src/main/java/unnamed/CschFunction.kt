/*
 * Computes the hyperbolic cosecant of args[0]; an argument of exactly 0.0 returns 0.0 without
 * dividing.
 */
package unnamed

import kotlin.math.sinh

class CschFunction : MathFunction("csch") {
    override fun evaluate(vararg args: Double): Double =
        if (args[0] != 0.0) 1.0 / sinh(args[0]) else 0.0
}
