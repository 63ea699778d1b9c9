/*
 * Hyperbolic secant of the first argument, 1/cosh(x); sech(0) = 1.
 */
package unnamed

class SechFunction : MathFunction("sech") {
    override fun evaluate(vararg args: Double): Double {
        return 1.0 / kotlin.math.cosh(args[0])
    }
}
