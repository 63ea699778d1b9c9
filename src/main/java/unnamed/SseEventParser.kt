package unnamed

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

/**
 * Streaming parser for Server-Sent Events (SSE). Feed it the lines of an SSE
 * response one at a time ([processLine]); it accumulates `event:` / `data:`
 * fields and, on each blank line (event boundary), parses the JSON data and
 * hands `(eventName, payloadJson)` to [consumer].
 *
 * Per the SSE spec lines starting with `:` are comments and ignored; a `data:`
 * field may span multiple lines, joined by `\n`.
 */
internal class SseEventParser(
    private val consumer: (eventName: String, payload: JSONObject) -> Unit,
) {
    private var eventName: String = "message"
    private val dataBuffer = StringBuilder()

    /** Processes one SSE line (without its trailing newline). */
    fun processLine(line: String) {
        when {
            // A blank line ends the current event.
            line.isEmpty() -> dispatchEvent()
            line.startsWith(":") -> Unit
            // The name stays set until the next dispatch resets it to "message".
            line.startsWith("event:") -> eventName = line.substringAfter(':').trim()
            line.startsWith("data:") -> {
                if (dataBuffer.isNotEmpty()) dataBuffer.append('\n')
                // All leading whitespace after the colon is stripped, not just one space.
                dataBuffer.append(line.substringAfter(':').trimStart())
            }
            else -> Unit
        }
    }

    /** Flushes a pending event when the stream ends without a trailing blank line. */
    fun flush() = dispatchEvent()

    private fun dispatchEvent() {
        // An event with no data is dropped, but its name is still reset.
        if (dataBuffer.isEmpty()) {
            eventName = "message"
            return
        }
        // Unparseable JSON is logged and dropped. The state is reset either way.
        val payload = runCatching { JSON.parseObject(dataBuffer.toString()) }.getOrNull()
        if (payload != null) consumer(eventName, payload)
        else logWarning("sse.parse_failed event=$eventName dataLength=${dataBuffer.length}")
        eventName = "message"
        dataBuffer.setLength(0)
    }
}
