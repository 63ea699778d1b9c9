/*
 * Sine of the first argument, taken in radians; other arguments are ignored.
 */
package unnamed

import kotlin.math.sin

/**
 * 三角函数 - 正弦
 */
class SinFunction : MathFunction("sin") {
    override fun evaluate(vararg args: Double): Double {
        return sin(args[0])
    }
}
