/*
 * Suggests one corrected pinyin string for a typed input by checking it against known syllables
 * plus common phrases and labelling each near match as a repeated, transposed, neighbouring or
 * missing key. findBestCorrection ranks these candidates with ResultComparator and skips input
 * that already splits into known syllables, except for repeated keys. It answers only when exactly
 * one candidate carries the top-ranked error type. Neighbour sets come lazily from a QWERTY grid.
 */
package unnamed

import kotlin.math.abs

object PinyinCorrector {

    val SYLLABLES = PinyinIndex.syllables + setOf(
        "nihao", "xiexie", "zaijian", "qingwen", "keyi", "meiyou", "shenme",
        "zenme", "duoshao", "jintian", "mingtian", "wanan", "duibuqi",
        "meiguanxi", "haode", "haoya", "zhidao", "mingbai", "weishenme"
    )

    val KEYBOARD_ROWS = listOf("qwertyuiop", "asdfghjkl", "zxcvbnm")

    /**
     * Each key's set includes the key itself; 'f' (row 1, column 3) gets e, r, t, d, f, g, c, v,
     * b, since rows are treated as column-aligned.
     */
    val NEIGHBORS by lazy { buildNeighbors() }

    /**
     * True only when a unique suggestion exists and its text equals replacement.
     */
    fun matchesCorrection(source: String, replacement: String): Boolean {
        val best = findBestCorrection(source)
        return best?.value == replacement
    }

    fun findBestCorrection(rawValue: String): PinyinCorrectionSuggestion? {
        val value = rawValue.lowercase()
        // Lowercasing happens first, so "NiHao" is checked as "nihao"; digits, spaces or accented
        // letters give null.
        if (value.length !in 2..20 || value.any { it !in 'a'..'z' }) return null

        val ranked = SYLLABLES.asSequence()
            .mapNotNull { target -> classifyError(value, target) }
            .distinctBy { it.first }
            .sortedWith(ResultComparator())
            .toList()
        val best = ranked.firstOrNull() ?: return null

        val type = best.second
        // Input that already splits into known syllables is left alone, unless a key was repeated.
        val nextFrom = BooleanArray(value.length + 1)
        nextFrom[0] = true
        for (index in value.indices) {
            if (!nextFrom[index]) continue
            for (end in (index + 1)..minOf(value.length, index + 6)) {
                if (value.substring(index, end) in PinyinIndex.syllables) nextFrom[end] = true
            }
        }
        if (nextFrom[value.length] && type != ErrorType.REPEATED_KEY) return null

        val sameType = ranked.filter { it.second == type }
        // Two candidates sharing the best type are ambiguous, so nothing is suggested.
        if (sameType.size != 1) return null
        return PinyinCorrectionSuggestion(sameType.single().first, type)
    }

    fun classifyError(source: String, target: String): Pair<String, ErrorType>? {
        // Drops one letter of a doubled pair: "niii" becomes "nii", and "nii" becomes "ni".
        if (source.length == target.length + 1) {
            for (index in source.indices) {
                if ((index > 0 && source[index] == source[index - 1]) ||
                    (index + 1 < source.length && source[index] == source[index + 1])
                ) {
                    if (source.removeRange(index, index + 1) == target) {
                        return target to ErrorType.REPEATED_KEY
                    }
                }
            }
        }
        if (source.length == target.length) {
            // Exactly two adjacent swapped letters, so "hoa" against "hao" has diffs 1 and 2.
            val diffs = source.indices.filter { source[it] != target[it] }
            if (diffs.size == 2 &&
                diffs[1] == diffs[0] + 1 &&
                source[diffs[0]] == target[diffs[1]] &&
                source[diffs[1]] == target[diffs[0]]
            ) return target to ErrorType.TRANSPOSED_KEYS
            val substitution = source.indices.filter { source[it] != target[it] }
            // One mismatch whose target letter is next to the typed letter, so "nu" against "ni"
            // passes because u and i touch.
            if (substitution.size == 1 && target[substitution.single()] in NEIGHBORS[source[substitution.single()]].orEmpty()) {
                return target to ErrorType.NEIGHBOR_KEY
            }
        }
        // Tries deleting each target letter, so "nhao" matches "nihao" at index 1.
        if (target.length == source.length + 1) {
            for (index in target.indices) {
                if (target.removeRange(index, index + 1) == source) return target to ErrorType.MISSING_KEY
            }
        }
        return null
    }

    fun buildNeighbors(): Map<Char, Set<Char>> {
        val positions = mutableMapOf<Char, Pair<Int, Int>>()
        KEYBOARD_ROWS.forEachIndexed { row, letters ->
            letters.forEachIndexed { column, letter -> positions[letter] = row to column }
        }
        return positions.mapValues { (_, position) ->
            positions.filterValues {
                abs(position.first - it.first) <= 1 && abs(position.second - it.second) <= 1
            }.keys
        }
    }
}
