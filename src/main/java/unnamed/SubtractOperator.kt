/*
 * Binary minus operator: apply returns the first argument minus the second.
 */
package unnamed

class SubtractOperator : Operator("-", 2, true, 500) {
    override fun apply(vararg args: Double): Double {
        return args[0] - args[1]
    }
}
