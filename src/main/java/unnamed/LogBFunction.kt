package unnamed

import kotlin.math.ln

class LogBFunction : MathFunction("logb", 2) {

    // args[0] is the base, args[1] the value
    override fun evaluate(vararg args: Double): Double {
        // Change of base: logb(2, 8) = ln 8 / ln 2 = 3.
        return ln(args[1]) / ln(args[0])
    }
}
