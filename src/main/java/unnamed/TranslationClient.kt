package unnamed

import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.solravex.imemodule.application.ImeSdkApplication
import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * The translation request: the text, the target language's code and the request id go as JSON to
 * TranslationUrlResolver's URL, signed as the other AI requests (token, time, key = md5(time +
 * salt)). Returns the handle at once; the request runs on a background thread and the listener is
 * called on the main looper unless the handle was cancelled.
 */
class TranslationClient {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun requestTranslation(
        requestId: String,
        text: String,
        language: Language,
        listener: TranslateListener,
    ): CancellableConnection {
        val cancelled = AtomicBoolean(false)
        val connectionRef = AtomicReference<HttpURLConnection?>()
        val handle = CancellableConnection(cancelled, connectionRef)
        val initData = ImeSdkApplication.getInitData()
        val url = TranslationUrlResolver.resolveTranslationUrl(initData)
        if (url == null) {
            post(cancelled) { listener.onFailure("翻译服务未配置") }
            return handle
        }
        AsyncExecutor.execute {
            var conn: HttpURLConnection? = null
            try {
                conn = HttpUtil.openConnection(url)
                connectionRef.set(conn)
                conn.requestMethod = "POST"
                conn.connectTimeout = 10_000
                conn.readTimeout = 20_000
                conn.doOutput = true
                HttpUtil.signRequest(conn, initData)
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                val body = JSONObject().apply {
                    put("request_id", requestId)
                    put("text", text)
                    put("target", language.code)
                }
                conn.outputStream.use { it.write(body.toJSONString().toByteArray(Charsets.UTF_8)) }
                val status = conn.responseCode
                if (status != HttpURLConnection.HTTP_OK) {
                    val error = conn.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
                    val message = runCatching { JSON.parseObject(error).getString("message") }.getOrNull().orEmpty()
                    post(cancelled) { listener.onHttpError(status, message) }
                    return@execute
                }
                val json = JSON.parseObject(conn.inputStream.bufferedReader().use { it.readText() })
                // An error's data is its message, so data is read only for code 0.
                val data = if (json.getIntValue("code") == 0) json.getJSONObject("data") else null
                if (data == null) {
                    post(cancelled) { listener.onServerError(json.getIntValue("code"), json.getString("message").orEmpty()) }
                    return@execute
                }
                val result = TranslationResult(
                    data.getString("request_id").orEmpty(),
                    data.getString("source_language").orEmpty(),
                    data.getString("target_language").orEmpty(),
                    data.getString("translated_text").orEmpty(),
                    data.getBooleanValue("same_language"),
                    data.getString("provider").orEmpty(),
                )
                post(cancelled) { listener.onResult(result) }
            } catch (t: Throwable) {
                // A cancel disconnects the connection, which usually ends here; it is not reported.
                post(cancelled) { listener.onFailure(t.message ?: "网络连接失败") }
            } finally {
                connectionRef.compareAndSet(conn, null)
                conn?.disconnect()
            }
        }
        return handle
    }

    private fun post(cancelled: AtomicBoolean, block: () -> Unit) {
        mainHandler.post {
            if (!cancelled.get()) block()
        }
    }
}
