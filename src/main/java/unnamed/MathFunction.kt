package unnamed

/**
 * Represents a mathematical function with a name and a fixed number of arguments.
 */
abstract class MathFunction(val name: String, val argCount: Int) {
    /**
     * Single-argument shorthand.
     */
    constructor(name: String) : this(name, 1)
    init {
        // Zero arguments is allowed; negative counts or names FunctionNameValidator rejects fail
        // construction.
        require(argCount >= 0) { "The number of function arguments can not be less than 0 for '$name'" }
        require(FunctionNameValidator.isValid(name)) {
            "The function name '$name' is invalid"
        }
    }

    abstract fun evaluate(vararg args: Double): Double
}
