package unnamed

import com.alibaba.fastjson.JSON

/**
 * Reads a JSON body that the AI stream endpoint sent instead of a stream: a code other than 0 is
 * an error, with its message (or its data text).
 */
object AiResponseParser {
    fun parseResponse(body: String): ErrorResult? {
        val json = runCatching { JSON.parseObject(body) }.getOrNull() ?: return null
        val code = json.getIntValue("code")
        if (code == 0) return null
        val message = json.getString("message").orEmpty().ifBlank { json.getString("data").orEmpty() }
        return ErrorResult(code, message)
    }
}
