/*
 * Returns the cube root of the first argument under the name cbrt.
 */
package unnamed

class CbrtFunction : MathFunction("cbrt") {
    override fun evaluate(vararg args: Double) = Math.cbrt(args[0])
}
