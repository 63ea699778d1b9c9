/*
 * Returns the single index where expected sits between prefix and suffix. The cursor wins if it
 * matches, even when other matches exist. Otherwise the function returns null for no matches or
 * for several. For example, "a=1;b=1" with expected "1" and prefix "b=" gives 6.
 */
package unnamed

fun findUniqueIndex(
    cursor: Int,
    content: String,
    expected: String,
    prefix: String,
    suffix: String
): Int? {
    if (matchesAt(cursor, content, expected, prefix, suffix)) return cursor

    val matches = mutableListOf<Int>()

    // An empty text occurs at every position up to content.length, so each position is tested.
    if (expected.isEmpty()) {
        for (index in 0..content.length) {
            if (matchesAt(index, content, expected, prefix, suffix)) {
                matches.add(index)
                if (matches.size > 1) return null
            }
        }
    } else {
        var searchFrom = 0
        while (searchFrom <= content.length - expected.length) {
            val index = content.indexOf(expected, startIndex = searchFrom)
            if (index < 0) break
            if (matchesAt(index, content, expected, prefix, suffix)) {
                matches.add(index)
                if (matches.size > 1) return null
            }
            // Advancing by one also finds overlapping occurrences.
            searchFrom = index + 1
        }
    }
    return matches.singleOrNull()
}

private fun matchesAt(
    index: Int,
    content: String,
    text: String,
    rangeBefore: String,
    rangeAfter: String
): Boolean {
    if (index < 0) return false
    if (index > content.length) return false

    if (index + text.length > content.length) return false
    if (!content.regionMatches(index, text, 0, text.length)) return false

    if (rangeBefore.isNotEmpty()) {
        val beforeStart = index - rangeBefore.length
        if (beforeStart < 0) return false
        if (!content.regionMatches(beforeStart, rangeBefore, 0, rangeBefore.length)) return false
    }

    if (rangeAfter.isNotEmpty()) {
        val afterStart = index + text.length
        if (afterStart + rangeAfter.length > content.length) return false
        if (
            !content.regionMatches(
                afterStart,
                rangeAfter,
                0,
                rangeAfter.length
            )
        ) return false
    }

    return true
}
