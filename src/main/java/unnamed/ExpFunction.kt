/*
 * Registers exp with one argument; evaluate returns e raised to args[0], so 1.0 gives about 2.718.
 */
package unnamed

class ExpFunction : MathFunction("exp", 1) {
    override fun evaluate(vararg args: Double) = Math.exp(args[0])
}
