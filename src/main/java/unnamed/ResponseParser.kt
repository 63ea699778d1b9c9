package unnamed

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

object ResponseParser {

    /**
     * Parses an API response body, decrypting its data when it is marked as encrypted.
     * Returns null when the body cannot be parsed.
     */
    fun parseResponse(body: String): DecodedResult? {
        return try {
            val json = JSON.parseObject(body) ?: return null
            val code = json.getIntValue("code")
            val isEncrypted = json.getIntValue("encrypt") == 1

            val data = if (isEncrypted) {
                AesDecryptor.decryptResponse(json.getString("data") ?: "")
            } else json.getString("data") ?: ""

            // A JSON object under "data" wins. Otherwise the string is parsed, and a parse failure
            // leaves dataObj null.
            val dataObj = (json.get("data") as? JSONObject) ?:
                data.takeIf { it.isNotBlank() }?.let { runCatching { JSON.parseObject(it) }.getOrNull() }

            // With no message and no object data, the trimmed data text becomes the message.
            val message = (json.getString("message") ?: "").ifBlank { if (dataObj == null) data.trim() else "" }
            DecodedResult(code, dataObj, message)
        } catch (_: Throwable) { null }
    }

}
