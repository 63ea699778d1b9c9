/*
 * Returns log1p of the first argument, ln(1 + x), under the name log1p.
 */
package unnamed

class Log1pFunction : MathFunction("log1p") {
    override fun evaluate(vararg args: Double) = Math.log1p(args[0])
}
