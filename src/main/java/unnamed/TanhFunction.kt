/*
 * Evaluates the hyperbolic tangent of the first argument only, under the name tanh.
 */
package unnamed

class TanhFunction : MathFunction("tanh") {
        override fun evaluate(vararg arguments: Double): Double {
            return Math.tanh(arguments[0])
        }
    }
