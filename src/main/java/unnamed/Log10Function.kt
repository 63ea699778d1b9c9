/*
 * Returns the base-10 logarithm of the first argument, ignoring any others.
 */
package unnamed

class Log10Function : MathFunction("log10") {
    override fun evaluate(vararg args: Double): Double {
        return Math.log10(args[0])
    }
}
