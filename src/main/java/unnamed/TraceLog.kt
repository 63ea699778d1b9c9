/*
 * Timing and logging helpers that write info-level trace lines under one tag. They also produce
 * short single-line summaries of strings, key events and prefix arrays. A caller takes a start
 * time from uptimeMillis and later passes it to logElapsed, which logs and returns the elapsed
 * milliseconds.
 */
package unnamed

import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent

object TraceLog {
    /**
     * This returns elapsedRealtime, which keeps counting through deep sleep. Start and end times
     * must both come from this method.
     */
    fun uptimeMillis(): Long = SystemClock.elapsedRealtime()

    fun logElapsed(
        node: String,
        startMs: Long,
        detail: String = "",
        thresholdMs: Long = 8L,
        force: Boolean = true
    ): Long {
        val costMs = uptimeMillis() - startMs
        // Because force defaults to true, every call logs; the threshold matters only when force
        // is false. For example, with force false and a cost of 5 ms against 8 ms, nothing is
        // logged but 5 is still returned.
        if (force || costMs >= thresholdMs) {
            logTrace(node, "cost=${costMs}ms${prefixWithSpace(detail)}")
        }
        return costMs
    }

    fun logTrace(node: String, detail: String) {
        // A blank detail logs the node name alone, with no trailing space.
        val message = if (detail.isBlank()) node else "$node $detail"
        Log.i("solraVexSDK-Trace", message)
    }

    fun prefixWithSpace(text: String): String = if (text.isBlank()) "" else " $text"

    fun abbreviate(input: String?): String = truncateText(input, 16)

    fun describeKeyEvent(event: KeyEvent): String {
        // The character is shown only when it is positive, not the excluded value and not an ISO
        // control character. Otherwise only the key code is printed.
        val chars = event.unicodeChar
            .takeIf { it > 0 && it != 0xFFFFFF }
            ?.toChar()
            ?.takeUnless(Character::isISOControl)
        val detail = chars?.toString()
        return if (detail == null) {
            "keyCode=${event.keyCode}"
        } else {
            "keyCode=${event.keyCode} char=${truncateText(detail, 4)}"
        }
    }

    fun describePrefixes(prefixes: Array<String>): String {
        val first = prefixes.firstOrNull()
        // An empty array prints "first=" followed by nothing, because truncateText turns null into
        // "".
        return "prefix=${prefixes.size} first=${truncateText(first, 12)}"
    }

    /**
     * Tabs, carriage returns and newlines become spaces so each log entry stays on one line. At
     * most maxLen characters are kept, for example "abcdefghijklmnopqrst" with 16 becomes
     * "abcdefghijklmnop...".
     */
    private fun truncateText(input: CharSequence?, maxLen: Int): String {
        if (input == null) return ""
        val raw = input.toString()
        val out = StringBuilder(raw.length.coerceAtMost(maxLen + 1))
        for (ch in raw) {
            out.append(if (ch == '\n' || ch == '\r' || ch == '\t') ' ' else ch)
            if (out.length >= maxLen) break
        }
        val text = out.toString()
        // The ellipsis is added only when the original is longer than maxLen, so a string of
        // exactly maxLen characters is returned whole.
        return if (raw.length > maxLen) "$text..." else text
    }
}
