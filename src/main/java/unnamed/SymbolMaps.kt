package unnamed

/**
 * What a long press on a key offers (BaseKeyboardView._processKey): the symbols for its small label
 * (the digit on a letter or T9 key) come first, then those for its label as the current mode shows
 * it (lower case letters in English, the key's own label otherwise).
 */
object SymbolMaps {
    private val accents = mapOf(
        'a' to "àáâäæãåā", 'c' to "çćč", 'e' to "èéêëē", 'i' to "ìíîïī", 'n' to "ñń",
        'o' to "òóôöõøō", 's' to "ß", 'u' to "ùúûüū", 'y' to "ýÿ", 'z' to "žźż",
    )

    private fun letterSymbols(letter: Char, first: Char): Array<String> =
        (listOf(first.toString(), if (first.isUpperCase()) letter.toString() else letter.uppercase()) +
            accents[letter].orEmpty().map { it.toString() }).toTypedArray()

    val labelMap: Map<String, Array<String>> =
        ('a'..'z').flatMap { listOf(it.toString() to letterSymbols(it, it), it.uppercase() to letterSymbols(it, it.uppercaseChar())) }
            .toMap() + mapOf(
            // T9: the key's letters.
            "ABC" to arrayOf("a", "b", "c"),
            "DEF" to arrayOf("d", "e", "f"),
            "GHI" to arrayOf("g", "h", "i"),
            "JKL" to arrayOf("j", "k", "l"),
            "MNO" to arrayOf("m", "n", "o"),
            "PQRS" to arrayOf("p", "q", "r", "s"),
            "TUV" to arrayOf("t", "u", "v"),
            "WXYZ" to arrayOf("w", "x", "y", "z"),
            "分词" to arrayOf("'", "1"),
            "，" to arrayOf("，", "、", "；", "："),
            "。" to arrayOf("。", "？", "！", "……"),
            "." to arrayOf(".", ",", "?", "!"),
            "@" to arrayOf("@", "#", "&", "_"),
            ";" to arrayOf(";", ":", "'", "\""),
        )

    val labelSmallMap: Map<String, Array<String>> =
        ('0'..'9').associate { it.toString() to arrayOf(it.toString()) }
}
