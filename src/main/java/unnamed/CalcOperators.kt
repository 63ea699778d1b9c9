package unnamed

object CalcOperators {
    /**
     * findOperator picks entries by index, so reordering this array changes which operator each
     * character resolves to.
     */
    val operators: Array<Operator> = arrayOf<Operator>(
        AssignOperator(),
        AddOperator(),
        SubtractOperator(),
        MultiplyFunction(),
        DivisionOperator(),
        PowerOperator(),
        PercentFunction(),
        NegateFunction(),
        AddOperator2()
    )

    /**
     * 根据运算符字符和位置查找 operator
     * @param operatorChar 运算符字符
     * @param position 表达式中的位置
     * @return 对应的 Operator，未找到则返回 null
     */
    fun findOperator(operatorChar: Char, position: Int): Operator? {
        // At position 1, '+' resolves to AddOperator2 and '-' to NegateFunction. Elsewhere they
        // resolve to AddOperator and SubtractOperator.
        return when (operatorChar) {
            '+' -> CalcOperators.operators[if (position == 1) 8 else 1] // AddOperator 或 AddOperator2
            '-' -> CalcOperators.operators[if (position == 1) 7 else 2] // SubtractOperator 或 NegateFunction (减号)
            '*' -> CalcOperators.operators[3] // MultiplyFunction
            '/', '÷' -> CalcOperators.operators[4] // DivisionOperator
            '^' -> CalcOperators.operators[5] // PowerOperator
            '%' -> CalcOperators.operators[6] // PercentFunction
            '=' -> CalcOperators.operators[0] // AssignOperator
            else -> null
        }
    }
}
