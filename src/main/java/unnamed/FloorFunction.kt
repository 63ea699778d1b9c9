package unnamed

import kotlin.math.floor

class FloorFunction : MathFunction("floor") {
    /**
     * Only args[0] is read; an empty call throws ArrayIndexOutOfBoundsException.
     */
    override fun evaluate(vararg args: Double): Double {
        return floor(args[0]) // Call the Math.floor function
    }
}
