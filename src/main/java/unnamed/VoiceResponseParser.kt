/*
 * Turns a voice-service response into an AsrSessionConfig, decrypting the data field when encrypt
 * is 1 and turning error codes into ImeException messages.
 */
package unnamed

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

import java.security.GeneralSecurityException

object VoiceResponseParser {

    @Throws(GeneralSecurityException::class, ImeException::class)
    fun parseResponse(body: String): AsrSessionConfig {
        val root = runCatching { JSON.parseObject(body) }.getOrNull()
            ?: throw ImeException("语音服务返回异常，请稍后重试")
        // A missing code reads as 0 and counts as success.
        val code = root.getIntValue("code")
        // Decryption runs before the code check, so a GeneralSecurityException it throws escapes
        // even for error responses.
        val data = if (root.getIntValue("encrypt") == 1) {
            AesDecryptor.decryptResponse(root.getString("data").orEmpty())
        } else {
            root.get("data")
        }
        if (code != 0) {
            // Codes -100, -10000 and 519 share one fixed message and 429 has another; any other
            // code shows the first 100 characters of a non-blank string data, else a generic
            // message.
            throw ImeException(
                when (code) {
                    -100, -10_000, 519 -> "登录状态已失效，请打开 App 重新登录"
                    429 -> "操作太快，请稍后重试"
                    else -> (data as? String)?.take(100)?.takeIf { it.isNotBlank() }
                        ?: "语音服务暂不可用，请稍后重试"
                }
            )
        }
        // Data that is neither a JSON object nor a parsable string, and any
        // IllegalArgumentException from createAsrSession, become one ImeException.
        return try {
            val payload = when (data) {
                is JSONObject -> data
                is String -> runCatching { JSON.parseObject(data) }.getOrNull()
                else -> null
            } ?: throw IllegalArgumentException()
            createAsrSession(payload, root.getLongValue("time"))
        } catch (e: IllegalArgumentException) {
            throw ImeException("语音凭证无效或已过期，请重试")
        }
    }
}
