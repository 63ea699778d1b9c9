package unnamed

import kotlin.math.min

object StringSlices {
    fun safeSubstring(s: String?, start: Int, length: Int): String {
        // Throws for a null s. The end is clamped to the length, so ("abcdef", 1, 3) returns "bcd".
        val end = min((start + length), s!!.length)
        return s.substring(start, end)
    }
}
