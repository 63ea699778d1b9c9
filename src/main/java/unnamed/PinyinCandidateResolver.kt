/*
 * Turns a RimeSnapshot's raw input, key sequence and candidate prefixes into pinyin strings
 * separated by apostrophes. Each candidate passes through normalizePinyinPhrase, which rejects
 * anything other than lowercase letters, apostrophes and whitespace, and rejoins the syllables
 * with single apostrophes. extractPinyinPrefix feeds buildSegmentedKey, which uses it to append a
 * syllable for a trailing run of digits. selectBestSegmentation instead picks the candidate whose
 * letters match the input exactly.
 */
package unnamed

object PinyinCandidateResolver {

    /**
     * 仅处理 t9_pinyin：取 rawInput 中最后一个 `'` 之前的部分，规范化为拼音前缀。
     * 结果不含字母时返回空串。
     */
    fun extractPinyinPrefix(snapshot: RimeSnapshot): String {
        if (snapshot.schema != "t9_pinyin") return ""

        val raw = snapshot.rawInput.lowercase()
        val lastQuotePos = raw.lastIndexOf('\'')
        // Using <= 0 also rejects a quote at index 0, because no prefix would come before it.
        if (lastQuotePos <= 0) return ""

        // Example: raw "ni hao'64" cuts to "ni hao", which normalizes to "ni'hao".
        return normalizePinyinPhrase(raw.substring(0, lastQuotePos))
            ?.takeIf { candidate -> candidate.any(Char::isLetter) }
            .orEmpty()
    }

    /**
     * 从候选切分中选出字母与原始输入一致、`'` 分隔最多的一个（并列时取先出现的）。
     * 没有匹配时返回只保留小写字母和 `'` 的原始输入。
     */
    fun selectBestSegmentation(snapshot: RimeSnapshot): String {
        val raw = snapshot.rawInput
        // Raw input is not lowercased here, so uppercase letters are dropped rather than matched.
        val rawLetters = raw.filter { it in 'a'..'z' || it == '\'' }
        if (rawLetters.isBlank()) return ""
        val rawPlainLetters = rawLetters.filter { it in 'a'..'z' }

        return snapshot.prefixes.asSequence()
            .mapNotNull(::normalizePinyinPhrase)
            .filter { candidate -> lettersMatch(rawPlainLetters, candidate) }
            .maxWithOrNull(compareBy { candidate -> candidate.count { char -> char == '\'' } })
            ?: rawLetters
    }

    /**
     * 把按键输入转换为以 `'` 分隔的拼音键。
     * 已有拼音前缀且最后一段全为数字时，在前缀后补上该段对应的音节。
     */
    fun buildSegmentedKey(snapshot: RimeSnapshot): String {
        val raw = snapshot.keySequence.lowercase()
        // Despite its name, rawDigits keeps both the digits 2 to 9 and the letters; its length is
        // the key count.
        val rawDigits = raw.filter { it in '2'..'9' || it in 'a'..'z' }
        if (rawDigits.isEmpty()) return ""

        val shortPinyinPrefix = extractPinyinPrefix(snapshot)
        // With no quote present, substringAfterLast returns the whole sequence.
        val lastToken = raw.substringAfterLast('\'')
        if (shortPinyinPrefix.isNotEmpty() &&
            lastToken.isNotEmpty() &&
            lastToken.all { char -> char in '2'..'9' }
        ) {
            // Prefers the first valid candidate prefix, and falls back to the first result of
            // PinyinIndex.lookupSyllables for the digits.
            val matchedSyllable = snapshot.prefixes.asSequence()
                .mapNotNull(::normalizePinyinPhrase)
                .firstOrNull()
                ?: PinyinIndex.lookupSyllables(lastToken).firstOrNull()
            if (matchedSyllable != null) {
                // Example: with prefix "ni", lastToken "4" and candidate "hao", the result is
                // "ni'h".
                return shortPinyinPrefix + "'" + truncateToLetterCount(lastToken.length, matchedSyllable)
            }
        }

        // Otherwise takes the first candidate with at least as many letters as there are keys, cut
        // to that count; for example, keys "946" with candidate "zhong" give "zho".
        return snapshot.prefixes.asSequence()
            .mapNotNull(::normalizePinyinPhrase)
            .firstOrNull { syllables -> syllables.count { it in 'a'..'z' } >= rawDigits.length }
            ?.let { truncateToLetterCount(rawDigits.length, it) }
            ?: raw.filter { it in '2'..'9' || it in 'a'..'z' || it == '\'' }
    }

    private fun lettersMatch(rawLetters: String, candidate: String): Boolean {
        // Only letters are compared, so the apostrophe placement does not matter.
        return candidate.filter(Char::isLetter) == rawLetters
    }

    private fun normalizePinyinPhrase(value: String): String? {
        val normalized = value.trim().lowercase()
        // Example: "ni3" returns null because the digit falls outside the allowed set.
        if (normalized.isEmpty() || !normalized.all { char ->
                char in 'a'..'z' || char == '\'' || char.isWhitespace()
            }
        ) {
            return null
        }
        return normalized
            .split(Regex("['\\s]+"))
            .filter { it.isNotEmpty() }
            .joinToString("'")
            .takeIf { it.isNotEmpty() }
    }

    /**
     * Example: maxLetters 3 with "ni'hao" yields "ni'h"; apostrophes do not count toward the
     * limit.
     */
    private fun truncateToLetterCount(maxLetters: Int, value: String): String {
        val output = StringBuilder()
        var letters = 0
        value.forEach { char ->
            if (char == '\'') {
                // A quote is appended only after a letter, never doubled, and only while the
                // letter budget remains.
                if (output.isNotEmpty() && output.last() != '\'' && letters < maxLetters) {
                    output.append(char)
                }
                return@forEach
            }
            if (letters >= maxLetters) return@forEach
            output.append(char)
            letters++
        }
        return output.toString().trimEnd('\'')
    }
}
