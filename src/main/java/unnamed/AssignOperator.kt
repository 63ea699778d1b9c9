/*
 * An assignment operator whose evaluation returns its first argument unchanged.
 */
package unnamed

class AssignOperator : Operator("=", 1, true, 500) {

    override fun evaluate(vararg args: Double): Double {
        return args[0]
    }
}
