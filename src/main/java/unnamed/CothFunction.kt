/*
 * Hyperbolic cotangent of the first argument, computed as cosh over sinh.
 */
package unnamed

import kotlin.math.cosh
import kotlin.math.sinh

internal class CothFunction : MathFunction("coth") {
    override fun evaluate(vararg args: Double): Double = cosh(args[0]) / sinh(args[0])
}
