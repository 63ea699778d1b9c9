package unnamed

/** The parts of the shown pinyin that selected prefixes have fixed, which ComposingTextView underlines. */
object ComposingFixedSegments {
    /**
     * The index ranges of [line] that [prefix] spells from its start, one for each syllable, the
     * `'` left out: "ni'hao" with "ni" gives [0..1]. Empty when the line does not start with it.
     */
    fun rangesForPrefix(line: String, prefix: String): List<IntRange> {
        val letters = prefix.filter { it != '\'' }
        if (letters.isEmpty()) return emptyList()
        val ranges = ArrayList<IntRange>()
        var matched = 0
        var start = -1
        var index = 0
        while (index < line.length && matched < letters.length) {
            val char = line[index]
            if (char == '\'') {
                if (start >= 0) ranges += start until index
                start = -1
            } else {
                if (!char.equals(letters[matched], ignoreCase = true)) return emptyList()
                if (start < 0) start = index
                matched++
            }
            index++
        }
        if (matched < letters.length) return emptyList()
        if (start >= 0) ranges += start until index
        return ranges
    }
}
