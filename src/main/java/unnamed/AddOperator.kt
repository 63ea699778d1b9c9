/*
 * Adds the first two arguments passed to apply. Any extra arguments are ignored, and fewer than
 * two throw an index error.
 */
package unnamed

internal class AddOperator : Operator("+", 2, true, 500) {
    public override fun apply(vararg args: Double): Double {
        return args.get(0) + args.get(1)
    }
}
