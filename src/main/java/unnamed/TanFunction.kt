package unnamed

import kotlin.math.tan

/**
 * Computes the tangent function (`tan(x)`). Argument is in
 * Radians.
 */
class TanFunction : MathFunction("tan") {
    override fun evaluate(vararg args: Double): Double {
        // Uses only the first argument, matching the one-argument constructor.
        return tan(args[0])
    }
}
