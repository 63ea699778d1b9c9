/*
 * A MathFunction named "abs" that returns the absolute value of its first argument.
 */
package unnamed

import kotlin.math.abs

class AbsFunction : MathFunction("abs") {
    override fun evaluate(vararg args: Double): Double {
        return abs(args[0])
    }
}
