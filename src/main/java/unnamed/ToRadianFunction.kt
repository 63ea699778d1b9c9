package unnamed

/**
 * Converts the argument value to radians.
 *
 * Parameter: A numeric value.
 *
 * Returns: The equivalent radian value.
 *
 * Example: toradian(180) returns 3.141592653589793
 */
class ToRadianFunction : MathFunction("toradian") {
    /**
     * Only the first argument is used, so toradian(90) returns π/2.
     */
    override fun evaluate(vararg args: Double): Double {
        return Math.toRadians(args[0])
    }
}
