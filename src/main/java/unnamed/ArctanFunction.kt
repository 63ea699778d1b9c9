/*
 * Returns the arc tangent, in radians, of the first argument only.
 */
package unnamed

class ArctanFunction : MathFunction("atan") {
    override fun evaluate(vararg args: Double): Double {
        return Math.atan(args[0])
    }
}
