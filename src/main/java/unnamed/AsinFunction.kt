/*
 * Supplies the arcsine of the first argument, in radians, as asin.
 */
package unnamed

import kotlin.math.asin

class AsinFunction : MathFunction("asin") {
    override fun evaluate(vararg args: Double) = asin(args[0])
}
