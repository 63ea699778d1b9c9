package unnamed

/**
 * Reads a calculator expression into postfix order (shunting-yard) with the operators of
 * [CalcOperators] and the functions below; [ParsedExpression.evaluate] computes it.
 */
class ExpressionParser(private val expression: String) {

    fun parse(): ParsedExpression {
        val output = ArrayList<ShortCodeBase>()
        val stack = ArrayList<ShortCodeBase>()
        // True where an operand must come next, so a '+' or '-' there is a sign.
        var expectOperand = true
        var pos = 0
        while (pos < expression.length) {
            val c = expression[pos]
            when {
                c.isWhitespace() -> pos++
                c.isDigit() || c == '.' -> {
                    var end = pos
                    while (end < expression.length && (expression[end].isDigit() || expression[end] == '.')) end++
                    val value = expression.substring(pos, end).toDoubleOrNull()
                        ?: throw IllegalArgumentException("Invalid number '${ExpressionText.slice(expression, pos, end)}' at pos $pos")
                    output.add(NumberToken(value))
                    expectOperand = false
                    pos = end
                }
                c == '(' -> {
                    stack.add(FourShortCodeType())
                    expectOperand = true
                    pos++
                }
                c == ')' || c == ',' -> {
                    while (stack.isNotEmpty() && stack.last() !is FourShortCodeType) output.add(stack.removeAt(stack.size - 1))
                    if (stack.isEmpty()) throw IllegalArgumentException("Mismatched parentheses at pos $pos in expression '$expression'")
                    if (c == ')') {
                        stack.removeAt(stack.size - 1)
                        if (stack.isNotEmpty() && stack.last() is FunctionNode) output.add(stack.removeAt(stack.size - 1))
                        expectOperand = false
                    } else {
                        expectOperand = true
                    }
                    pos++
                }
                c.isLetter() || c == '_' -> {
                    var end = pos + 1
                    while (end < expression.length && (expression[end].isLetterOrDigit() || expression[end] == '_')) end++
                    val name = expression.substring(pos, end)
                    val constant = CONSTANTS[name]
                    if (constant != null) {
                        output.add(NumberToken(constant))
                        expectOperand = false
                    } else {
                        val function = FUNCTIONS[name] ?: throw UnknownFunctionException(expression, pos, end)
                        stack.add(FunctionNode(function))
                        expectOperand = true
                    }
                    pos = end
                }
                else -> {
                    val operator = CalcOperators.findOperator(c, if (expectOperand) 1 else 2)
                        ?: throw IllegalArgumentException("Unknown operator '$c' at pos $pos in expression '$expression'")
                    if (operator.numOperands == 1 && operator.leftAssociative) {
                        // A postfix operator ('%', '=') takes the operand just read.
                        output.add(OperatorToken(operator))
                    } else {
                        if (operator.numOperands == 2) {
                            while (stack.isNotEmpty()) {
                                val top = stack.last() as? OperatorToken ?: break
                                val before = if (operator.leftAssociative) operator.precedence <= top.operator.precedence
                                else operator.precedence < top.operator.precedence
                                if (!before) break
                                output.add(stack.removeAt(stack.size - 1))
                            }
                        }
                        stack.add(OperatorToken(operator))
                        expectOperand = true
                    }
                    pos++
                }
            }
        }
        while (stack.isNotEmpty()) {
            val token = stack.removeAt(stack.size - 1)
            if (token is FourShortCodeType) throw IllegalArgumentException("Mismatched parentheses in expression '$expression'")
            output.add(token)
        }
        return ParsedExpression(output)
    }

    private class NumberToken(val value: Double) : ShortCodeBase(1)

    companion object {
        private val CONSTANTS = mapOf("pi" to Math.PI, "π" to Math.PI, "e" to Math.E, "φ" to 1.61803398874)

        private val FUNCTIONS: Map<String, MathFunction> = listOf(
            AbsFunction(), ArctanFunction(), AsinFunction(), CbrtFunction(), CoshFunction(), CothFunction(),
            CschFunction(), ExpFunction(), Expm1Function(), FloorFunction(), Log10Function(), Log1pFunction(),
            Log2Function(), LogBFunction(), PowFunction(), SechFunction(), SinFunction(), SinhFunction(),
            SqrtFunction(), TanFunction(), TanhFunction(), ToDegreeFunction(), ToRadianFunction()
        ).associateBy { it.name }
    }

    /** An expression in postfix order. */
    class ParsedExpression internal constructor(private val tokens: List<ShortCodeBase>) {
        fun evaluate(): Double {
            val stack = DoubleStack()
            for (token in tokens) {
                when (token) {
                    is NumberToken -> stack.push(token.value)
                    is OperatorToken -> {
                        val operator = token.operator
                        if (stack.size() < operator.numOperands) throw IllegalArgumentException("Invalid number of operands available for '${operator.symbol}' operator")
                        val args = DoubleArray(operator.numOperands)
                        for (i in args.indices.reversed()) args[i] = stack.pop()
                        stack.push(operator.evaluate(*args))
                    }
                    is FunctionNode -> {
                        val function = token.function
                        if (stack.size() < function.argCount) throw IllegalArgumentException("Invalid number of arguments available for '${function.name}' function")
                        val args = DoubleArray(function.argCount)
                        for (i in args.indices.reversed()) args[i] = stack.pop()
                        stack.push(function.evaluate(*args))
                    }
                }
            }
            if (stack.size() > 1) throw IllegalArgumentException("Invalid number of items on the output queue. Might be caused by an invalid number of arguments for a function.")
            return stack.pop()
        }
    }
}
