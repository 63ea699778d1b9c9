/*
 * Tracks one streamed text response and releases it in small steps that do not split a character.
 * appendDelta collects text until finish supplies the final text. buildSegment compares the
 * current text with the caller-set prefix and returns either a replacement, when the text no
 * longer extends prefix, or an append of a few user-perceived characters. reset rolls the text
 * back to prefix, and shouldContinue cancels once the reported counts depart from limit.
 */
package unnamed

class StreamingTextState(
    val requestId: String,
    val timestamp: Long,
    val startedAt: Long,
    val initialLimit: Int,
) {
    val builder = StringBuilder()
    var prefix: String = ""
    /**
     * Counts the code points of every appended delta, not UTF-16 chars; finish leaves it
     * unchanged.
     */
    var committedCodePoints: Int = 0
    var finalText: String? = null
    var finished: Boolean = false
    var cancelled: Boolean = false
    var limit: Int = initialLimit
    var lastSegment: ImageDeleteEdit? = null

    fun appendDelta(delta: String) {
        // Deltas after finish are dropped, so finalText alone decides the finished text.
        if (finished || delta.isEmpty()) return
        builder.append(delta)
        committedCodePoints += delta.codePointCount(0, delta.length)
    }

    fun finish(finalText: String) {
        finished = true
        this.finalText = finalText
    }

    private fun getCurrentText(): String {
        return if (finished) finalText.orEmpty() else builder.toString()
    }

    fun getDeltaCodePoints(): Int {
        val text = getCurrentText()
        // When the text has diverged from prefix, the whole text counts as new.
        val length = if (!text.startsWith(prefix)) {
            text.codePointCount(0, text.length)
        } else {
            text.codePointCount(prefix.length, text.length)
        }
        return length
    }

    val prefixCodePoints: Int
        get() = prefix.codePointCount(0, prefix.length)

    val isUnchanged: Boolean
        get() = finished && lastSegment == null && prefix == finalText.orEmpty()

    fun buildSegment(): ImageDeleteEdit? {
        // A stored lastSegment is returned unchanged until reset clears it.
        lastSegment?.let { return it }
        val text = getCurrentText()
        if (text == prefix) return null
        if (!text.startsWith(prefix)) {
            return ReplaceEdit(prefix, text)
        }
        val suffix = text.substring(prefix.length)
        val length = suffix.codePointCount(0, suffix.length)
        // Larger backlogs release more characters per step.
        val query = when {
            length <= 24 -> 1
            length <= 80 -> 2
            length <= 200 -> 4
            else -> 8
        }
        var offset = 0
        var taken = 0
        while (taken < query && offset < suffix.length) {
            val codePoint = suffix.codePointAt(offset)
            offset += Character.charCount(codePoint)
            // CRLF is taken as one step, so the pair is never split across segments.
            if (codePoint == CARRIAGE_RETURN && offset < suffix.length && suffix.codePointAt(offset) == LINE_FEED) {
                offset++
            } else {
                // Two regional indicators form one flag and are taken together.
                if (
                    codePoint in REGIONAL_INDICATOR_START..REGIONAL_INDICATOR_END &&
                    offset < suffix.length
                ) {
                    val nextCodePoint = suffix.codePointAt(offset)
                    if (nextCodePoint in REGIONAL_INDICATOR_START..REGIONAL_INDICATOR_END) {
                        offset += Character.charCount(nextCodePoint)
                    }
                }
                offset = offset.skipGraphemeCluster(suffix)
                // Each zero-width joiner pulls in the next code point plus its trailing marks, so
                // a joined emoji sequence counts as one step.
                while (offset < suffix.length && suffix.codePointAt(offset) == ZERO_WIDTH_JOINER) {
                    offset += Character.charCount(ZERO_WIDTH_JOINER)
                    if (offset >= suffix.length) break
                    offset = (offset + Character.charCount(suffix.codePointAt(offset))).skipGraphemeCluster(suffix)
                }
            }
            taken++
        }
        val appended = suffix.substring(0, offset)
        return AppendEdit(appended, prefix + appended)
    }

    fun reset() {
        lastSegment = null
        builder.setLength(0)
        builder.append(prefix)
        finalText = prefix
        finished = true
        // A negative initialLimit sets limit to -1. Otherwise the limit counts from the end of
        // prefix, so a prefix of length 5 with initialLimit 10 gives 15.
        limit = initialLimit
            .takeIf { it >= 0 }
            ?.let { prefix.length + it }
            ?: -1
    }

    fun shouldContinue(committed: Int, filteredRaw: Int): Boolean {
        if (cancelled) return false
        val limitValue = limit
        // A negative limit or count skips the check.
        if (limitValue < 0 || committed < 0 || filteredRaw < 0) return true
        // A mismatch of either count with limit cancels for good; nothing shown here clears
        // cancelled.
        if (committed != limitValue || filteredRaw != limitValue) {
            cancelled = true
        }
        return !cancelled
    }

    companion object {
        private const val ZERO_WIDTH_JOINER = 0x200D
        private const val CARRIAGE_RETURN = 0x0D
        private const val LINE_FEED = 0x0A
        private const val REGIONAL_INDICATOR_START = 0x1F1E6
        private const val REGIONAL_INDICATOR_END = 0x1F1FF

        @JvmStatic
        fun Int.skipGraphemeCluster(text: String): Int {
            var offset = this
            while (offset < text.length) {
                val codePoint = text.codePointAt(offset)
                val type = Character.getType(codePoint)
                if (
                    type == Character.NON_SPACING_MARK.toInt() ||
                    type == Character.COMBINING_SPACING_MARK.toInt() ||
                    type == Character.ENCLOSING_MARK.toInt() ||
                    codePoint in VARIATION_SELECTOR_START..VARIATION_SELECTOR_END ||
                    codePoint in SUPPLEMENTARY_VARIATION_SELECTOR_START..SUPPLEMENTARY_VARIATION_SELECTOR_END ||
                    codePoint in EMOJI_MODIFIER_START..EMOJI_MODIFIER_END ||
                    codePoint in TAG_START..TAG_END ||
                    codePoint == KEYCAP_MARK
                ) {
                    offset += Character.charCount(codePoint)
                } else {
                    return offset
                }
            }
            return offset
        }

        private const val VARIATION_SELECTOR_START = 0xFE00
        private const val VARIATION_SELECTOR_END = 0xFE0F
        private const val SUPPLEMENTARY_VARIATION_SELECTOR_START = 0xE0100
        private const val SUPPLEMENTARY_VARIATION_SELECTOR_END = 0xE01EF
        private const val EMOJI_MODIFIER_START = 0x1F3FB
        private const val EMOJI_MODIFIER_END = 0x1F3FF
        private const val TAG_START = 0xE0020
        private const val TAG_END = 0xE007F
        private const val KEYCAP_MARK = 0x20E3
    }
}
