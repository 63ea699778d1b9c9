/*
 * Reorders candidates so that entries whose text holds far more CJK characters than the input
 * suggests move to the end, keeping the order within each group. For the pinyin schema the
 * expected syllable count is the shortest split of the raw input over PinyinIndex.syllables. For
 * other schemas it comes from the letter runs in each candidate's comment.
 */
package unnamed

object CandidateFilter {

    @JvmStatic
    fun filterCandidates(
        candidates: ArrayList<FullCandidate>,
        schemaId: String,
        rawInput: String,
    ): List<FullCandidate> {
        if (candidates.size < 2) return candidates

        val expectedSyllables = if (schemaId == "pinyin") {
            expectedSyllableCount(rawInput)
        } else {
            0
        }

        // Candidates with too many CJK characters for the input are moved to the end.
        val regular = ArrayList<FullCandidate>(candidates.size)
        val demoted = ArrayList<FullCandidate>()
        for (candidate in candidates) {
            if (hasExcessCjk(candidate, expectedSyllables)) {
                demoted.add(candidate)
            } else {
                regular.add(candidate)
            }
        }

        // If every candidate falls into one group, the original list is returned, so order changes
        // only when both groups are non-empty.
        return if (demoted.isNotEmpty() && regular.isNotEmpty()) {
            regular + demoted
        } else {
            candidates
        }
    }

    fun hasExcessCjk(
        candidate: FullCandidate,
        expectedSyllables: Int,
    ): Boolean {
        // A zero expected count (non-pinyin schema or an input that cannot be split) falls back to
        // counting letter runs in the comment. Fewer than two syllables never demotes.
        val requiredSyllables = expectedSyllables.takeIf { it > 0 }
            ?: LETTER_REGEX.findAll(candidate.comment).count()
        if (requiredSyllables < 2) return false

        // For example, 3 syllables gives max(5, 6) = 6, so 7 or more CJK characters count as
        // excess. 2 syllables gives max(4, 4) = 4.
        val minimumChinese = maxOf(requiredSyllables + 2, requiredSyllables * 2)
        val chineseCount = candidate.text.codePoints().filter(::isCjkCodePoint).count().toInt()
        return chineseCount > minimumChinese
    }

    // Fewest pinyin syllables the letters of the input split into, or 0 if they cannot be split.
    private fun expectedSyllableCount(input: String): Int {
        val letters = input.lowercase()
            .replace('ü', 'v')
            .filter { it in 'a'..'z' }
        if (letters.isEmpty()) return 0

        val syllables = PinyinIndex.syllables
        val maxSyllableLength = 6
        val impossibleCost = letters.length + 1
        // minimum[i] is the fewest syllables covering the first i letters, and impossibleCost
        // marks an unreachable prefix. If both "xian" and "xi"+"an" are in the index, index 4 ends
        // with 1, because minOf keeps the shorter path.
        val minimum = IntArray(letters.length + 1) { impossibleCost }
        minimum[0] = 0

        for (start in letters.indices) {
            if (minimum[start] == impossibleCost) continue
            for (end in start + 1..minOf(letters.length, start + maxSyllableLength)) {
                val syllable = letters.substring(start, end)
                if (syllable in syllables) {
                    minimum[end] = minOf(minimum[end], minimum[start] + 1)
                }
            }
        }
        return minimum.last().takeIf { it != impossibleCost } ?: 0
    }

    fun isCjkCodePoint(codePoint: Int): Boolean =
        codePoint in 0x3400..0x4DBF ||
            codePoint in 0x4E00..0x9FFF ||
            codePoint in 0xF900..0xFAFF ||
            codePoint in 0x20000..0x3134F

    val LETTER_REGEX = Regex("[a-zü]+", RegexOption.IGNORE_CASE)
}
