package unnamed

import kotlin.math.sinh

/**
 * Math function named "sinh" that returns the hyperbolic sine of its first argument.
 */
class SinhFunction : MathFunction("sinh") {
    override fun evaluate(vararg args: Double): Double = sinh(args[0])
}
