/*
 * Requests a voice-recognition session config with a signed POST and parses the JSON reply through
 * VoiceResponseParser. The cancelled flag is checked before connecting, after the response code
 * arrives and after each chunk read, and a set flag surfaces as CancellationException. connection
 * holds the connection in flight so it can be reached from another thread while the call blocks.
 * Non-200 status codes and missing configuration become ImeException with a user-facing message.
 */
package unnamed

import com.alibaba.fastjson.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal class VoiceServiceClient {
    val cancelled = AtomicBoolean(false)
    val connection = AtomicReference<HttpURLConnection?>()

    @Throws(ImeException::class)
    fun requestSessionConfig(settings: JSONObject): AsrSessionConfig {
        // A missing voice URL and a blank token both fail before any connection is opened.
        val url = VoiceUrlUtils.buildVoiceTokenUrl(settings)
            ?: throw ImeException("语音服务地址未配置")
        val token = settings.getString("token")
        if (token.isNullOrBlank()) throw ImeException("请先打开 App 登录，再使用语音输入")
        if (cancelled.get()) throw CancellationException()
        val currentConnection = HttpUtil.openConnection(url)
        connection.set(currentConnection)
        try {
            if (cancelled.get()) throw CancellationException()
            // The timestamp is in whole seconds. The same string is sent in the time header and
            // used in the signature.
            val time = (System.currentTimeMillis() / 1000L).toString()
            currentConnection.requestMethod = "POST"
            currentConnection.instanceFollowRedirects = false
            currentConnection.connectTimeout = 8000
            currentConnection.readTimeout = 15000
            currentConnection.doOutput = true
            currentConnection.setRequestProperty("token", settings.getString("token") ?: "")
            currentConnection.setRequestProperty("time", time)
            // Signature header: lowercase hex MD5 of timestamp + salt
            val digest = MessageDigest.getInstance("MD5").digest((time + (settings.getString("salt") ?: "")).toByteArray(Charsets.UTF_8))
            // Formats each digest byte as two lowercase hex digits, for example byte 0x0A becomes
            // "0a".
            val signature = buildString { digest.forEach { append("%02x".format(it)) } }
            currentConnection.setRequestProperty("key", signature)
            currentConnection.setRequestProperty("app", "keyboard")
            currentConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            currentConnection.setRequestProperty("Accept", "application/json")
            // The declared length of 2 matches the two UTF-8 bytes of "{}" written next. Any other
            // body length would not match the declared size.
            currentConnection.setFixedLengthStreamingMode(2)
            currentConnection.outputStream.use { output -> output.write("{}".toByteArray(Charsets.UTF_8)) }

            // Reading responseCode sends the request and blocks until the status line arrives.
            val code = currentConnection.responseCode
            if (cancelled.get()) throw CancellationException()
            if (code != 200) {
                val message = when (code) {
                    // 401, 403 and 519 all map to the re-login message, and unlisted codes get the
                    // generic unavailable text.
                    401, 403, 519 -> "登录状态已失效，请打开 App 重新登录"
                    404 -> "语音服务尚未开通，请更新服务端配置"
                    429 -> "语音服务繁忙，请稍后重试"
                    else -> "语音服务暂不可用，请稍后重试"
                }
                throw ImeException(message)
            }
            val body = BufferedReader(InputStreamReader(currentConnection.inputStream, Charsets.UTF_8)).use { reader -> readResponse(reader) }
            return VoiceResponseParser.parseResponse(body)
        } finally {
            // Clears the shared reference only if it still points to this call's connection, so a
            // connection stored by a newer call is left in place. Disconnect runs on every exit
            // path.
            connection.compareAndSet(currentConnection, null)
            currentConnection.disconnect()
        }
    }

    @Throws(IOException::class)
    fun readResponse(reader: BufferedReader): String {
        val out = StringBuilder()
        val buffer = CharArray(2048)
        while (true) {
            val read = reader.read(buffer)
            if (read < 0) break
            if (cancelled.get()) throw CancellationException()
            // Caps the body at 32768 characters. For example, after 31000 characters a
            // 2048-character read would reach 33048 and throw IllegalArgumentException.
            require(out.length + read <= MAX_RESPONSE_CHARS) { "Invalid voice credential response" }
            out.append(buffer, 0, read)
        }
        return out.toString()
    }

    private companion object {
        const val MAX_RESPONSE_CHARS = 32 * 1024
    }
}
