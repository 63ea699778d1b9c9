/*
 * Produces keyboard suggestions for typed arithmetic: the computed result, sometimes also as a
 * percentage, then fixed operator keys. It also extracts the arithmetic run at the end of a
 * string.
 */
package unnamed

object ExpressionSuggestions {

    fun buildSuggestions(input: String, expression: String): Array<String> {
        val list = ArrayList<String>()
        // Unsupported or trivial expressions get no suggestions at all, not even the operator
        // keys.
        if (ExpressionChecks.isUnsupported(expression) || ExpressionChecks.isTrivial(expression)) {
            return list.toTypedArray()
        }
        try {
            val result = ExpressionParser(expression).parse().evaluate()
            val floatValue = result.toFloat()
            val intValue = result.toInt()
            // Whole results print as integers, so 6.0 gives "=6", or just "6" when the input
            // already ends with "=".
            if (result.compareTo(intValue) == 0) {
                if (!input.endsWith("=")) {
                    list.add("=$intValue")
                } else {
                    list.add("$intValue")
                }
            } else {
                if (!input.endsWith("=")) {
                    list.add("=$floatValue")
                    // Results strictly between 0 and 1 also get a truncated percentage, so 0.256
                    // gives "=25%".
                    if (floatValue < 1.0f && floatValue > 0.0f) {
                        list.add("=${(result * 100).toInt()}%")
                    }
                } else {
                    list.add(floatValue.toString())
                    if (floatValue < 1.0f && floatValue > 0.0f) {
                        list.add("${(result * 100).toInt()}%")
                    }
                }
            }

        } catch (e: Exception) {
            // ignore
        }
        // Also reached when parsing or evaluation throws, so the operator keys follow any result.
        list.addAll(arrayOf("=", "+", "-", "*", "/", "%", ".", ",", "'", "(", ")"))
        return list.toTypedArray()
    }

    fun findTrailingExpression(input: String): String? {
        val pattern = "((φ|π|pi|sin|cos|tan|cot|asin|acos|atan|sinh|cosh|tanh|abs|log|log1p|ceil|" +
                "floor|sqrt|cbrt|pow|exp|expm|signum|csc|sec|csch|sech|coth|toradian|todegree|\\(|\\)|\\^|%|\\+|-|\\*|/|\\.|e|E|\\d)+)$"
        // One trailing "=" is dropped before matching, and null comes back when no digits,
        // operators or function names end the input.
        val match = Regex(pattern).find(input.removeSuffix("="))
        return match?.value
    }
}
