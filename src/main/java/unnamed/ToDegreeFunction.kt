package unnamed

/**
 * Evaluates "todegree" by converting the first argument from radians to degrees; any other
 * arguments are ignored.
 */
class ToDegreeFunction : MathFunction("todegree") {
    override fun evaluate(vararg args: Double): Double {
        return Math.toDegrees(args[0])
    }

}
