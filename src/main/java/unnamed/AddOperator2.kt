package unnamed

/**
 * Unary '+' operator: returns its single argument unchanged.
 */
class AddOperator2 : Operator("+", 1, false, 5000) {
    /**
     * Only args[0] is read, and it is returned unchanged.
     */
    override fun evaluate(vararg args: Double): Double {
        return args[0]
    }
}
