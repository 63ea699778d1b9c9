/*
 * Returns the text to append after existing, not the joined whole.
 */
package unnamed

object SegmentJoiner {
    val punctuation =
        setOf('。', '！', '？', '，', '；', '：', '.', '!', '?', ',', ';', ':', '\n')

    fun joinSegment(existing: String, finalSegment: String): String {
        val segment = finalSegment.trim()
        // A blank segment yields "", which callers treat as nothing to append.
        if (segment.isEmpty()) return ""
        if (existing.isEmpty() ||
            existing.last().isWhitespace() ||
            existing.last() in punctuation ||
            segment.first().isWhitespace() ||
            segment.first() in punctuation
        ) {
            return segment
        }
        // Example: existing "你好" and segment " 世界 " give "，世界"; existing "你好。" gives just "世界".
        return "，$segment"
    }
}
