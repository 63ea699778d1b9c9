package unnamed

/**
 * The labels of the layouts' keys by key code: [label, small label] and, in labelsFull, a third entry
 * for the bottom (mnemonic) label. Codes at or above 0 are Android key codes; the negative ones are
 * the keyboard's own keys. Keys drawn with an icon (delete, enter, space, 中/英, shift, the arrows)
 * have no label: a long press on them depends on that. The "Dark" tables are used while the digit
 * row is shown above the letters, so they carry no digit on the letter keys.
 */
object KeyLabelTables {
    private val topLetterRow = intArrayOf(45, 51, 33, 46, 48, 53, 49, 37, 43, 44) // Q … P

    private fun letters(withDigits: Boolean): Map<Int, Array<String>> = (29..54).associateWith { code ->
        val index = topLetterRow.indexOf(code)
        val digit = if (withDigits && index >= 0) ((index + 1) % 10).toString() else ""
        arrayOf(('A' + (code - 29)).toString(), digit)
    }

    // The keys every bottom row shares: 符号, 123 and the punctuation keys.
    private val commonKeys: Map<Int, Array<String>> = mapOf(
        -3 to arrayOf("符号"),
        -5 to arrayOf("123"),
        -13 to arrayOf("，"),
        75 to arrayOf("分词"),
        74 to arrayOf(";"),
        77 to arrayOf("@"),
        28 to arrayOf("重输"),
    )

    // T9: the digit key's letters, with the digit as the small label.
    private val t9Keys: Map<Int, Array<String>> = mapOf(
        75 to arrayOf("分词", "1"),
        9 to arrayOf("ABC", "2"),
        10 to arrayOf("DEF", "3"),
        11 to arrayOf("GHI", "4"),
        12 to arrayOf("JKL", "5"),
        13 to arrayOf("MNO", "6"),
        14 to arrayOf("PQRS", "7"),
        15 to arrayOf("TUV", "8"),
        16 to arrayOf("WXYZ", "9"),
    )

    // Stroke keys: 横 竖 撇 点 折 on h s p n z, the wildcard, and Chinese punctuation.
    private val strokeKeys: Map<Int, Array<String>> = mapOf(
        36 to arrayOf("一", "h"),
        47 to arrayOf("丨", "s"),
        44 to arrayOf("丿", "p"),
        42 to arrayOf("丶", "n"),
        54 to arrayOf("乛", "z"),
        -17 to arrayOf("通配"),
        -14 to arrayOf("。"),
    )

    val labelsSmall: Map<Int, Array<String>> = commonKeys + t9Keys
    val labelsSmallShifted: Map<Int, Array<String>> = commonKeys + strokeKeys

    // Handwriting's side keys: the symbol column (-12) and delete, both without labels.
    val labelsCompact: Map<Int, Array<String>> = emptyMap()
    val labelsCompactDark: Map<Int, Array<String>> = emptyMap()

    val labelsCompactMnemonic: Map<Int, Array<String>> = commonKeys + letters(true)
    val labelsCompactMnemonicDark: Map<Int, Array<String>> = commonKeys + letters(false)

    // The number keyboard: digits 1..9 and 0, the point, and 返回 to the previous keyboard.
    val symbolLabels: Map<Int, Array<String>> = commonKeys + (7..16).associateWith { arrayOf(((it - 7)).toString()) } + mapOf(
        -14 to arrayOf("."),
        -6 to arrayOf("返回"),
    )

    // The text-edit keyboard; the arrows, line start and line end are icons.
    val labelKeys: Map<Int, Array<String>> = mapOf(
        -18 to arrayOf("选择"),
        -19 to arrayOf("全选"),
        -21 to arrayOf("复制"),
        -22 to arrayOf("粘贴"),
    )

    val labelsFull: Map<Int, Array<String>> = commonKeys + letters(true) + mapOf(-14 to arrayOf("."))
    val labelsFullDark: Map<Int, Array<String>> = commonKeys + letters(false) + mapOf(-14 to arrayOf("."))

    fun labelsDoublePinyin(): Map<Int, Array<String>> = commonKeys + letters(true)
    fun labelsDoublePinyinDark(): Map<Int, Array<String>> = commonKeys + letters(false)
}
