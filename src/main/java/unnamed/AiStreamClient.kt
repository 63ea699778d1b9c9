/*
 * Sends an AI expert request as a JSON POST on a background executor and relays the server's event
 * stream to a StreamListener on the main thread. streamChat resolves the endpoint and returns a
 * CancellableConnection that shares a cancel flag and connection reference with the worker. It
 * then hands off to performRequest, which sets signed headers, writes the body from
 * buildRequestJson and branches on the response. A non-200 status goes to onHttpError, a body that
 * is not an event stream is checked for an error, and an event stream is fed line by line to
 * SseEventParser. Every listener call goes through postIfNotCancelled, so none runs once the flag
 * is set.
 */
package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.solravex.imemodule.application.ImeSdkApplication
import java.net.HttpURLConnection
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class AiStreamClient {
    /**
     * Listener callbacks are posted here, so listener code runs on the UI thread, never on the
     * worker.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    fun streamChat(data: AiExpertRequestData, listener: StreamListener): CancellableConnection {
        val cancelled = AtomicBoolean(false)
        // Shared with the returned handle so the live connection can be reached from another
        // thread, and cleared in the finally block.
        val connectionRef = AtomicReference<HttpURLConnection?>()
        val handle = CancellableConnection(cancelled, connectionRef)
        val startMillis = SystemClock.elapsedRealtime()

        val initData = ImeSdkApplication.getInitData()
        val url = UrlUtils.resolveUrl(initData, initData.getString("ai_expert_url").orEmpty(), "/Api/AiTool/ai_expert_stream")
        // A missing endpoint fails without any network work, but the failure is still posted, so
        // the listener hears of it only after streamChat has returned.
        if (url == null) {
            postIfNotCancelled(cancelled) { notifyEndpointMissing(listener) }
            return handle
        }

        AsyncExecutor.execute {
            performRequest(url, connectionRef, initData, cancelled, startMillis, data, listener)
        }
        return handle
    }

    private fun performRequest(
        url: String,
        connectionRef: AtomicReference<HttpURLConnection?>,
        initData: JSONObject,
        cancelled: AtomicBoolean,
        startMillis: Long,
        data: AiExpertRequestData,
        listener: StreamListener
    ) {
        var conn: HttpURLConnection? = null
        try {
            conn = HttpUtil.openConnection(url)
            // Published before connecting or writing, so a cancel during those blocking steps can
            // reach the connection.
            connectionRef.set(conn)
            configureConnection(conn, initData)
            conn.outputStream.use { it.write(buildRequestJson(data).toJSONString().toByteArray(Charsets.UTF_8)) }
            // Checked after the body is sent and before blocking on responseCode.
            if (cancelled.get()) return

            val status = conn.responseCode
            val contentType = conn.contentType.orEmpty()
            if (status != HttpURLConnection.HTTP_OK) {
                // errorStream can be null, in which case the listener gets an empty message.
                val message = conn.errorStream?.bufferedReader()?.use { it.readText() }
                postIfNotCancelled(cancelled) { notifyHttpError(listener, status, message.orEmpty()) }
                return
            }
            // A 200 reply that is not an event stream is read whole. A recognised ErrorResult goes
            // to onResponseError and anything else is reported as a generic failure.
            if (!contentType.contains("text/event-stream", ignoreCase = true)) {
                val body = conn.inputStream.bufferedReader().use { it.readText() }
                val error = AiResponseParser.parseResponse(body)
                if (error != null) {
                    postIfNotCancelled(cancelled) { notifyResponse(listener, error) }
                } else {
                    postIfNotCancelled(cancelled) { notifyNonSseResponse(listener) }
                }
                return
            }

            var eventCount = 0
            val parser = SseEventParser { event, payload ->
                eventCount += 1
                postIfNotCancelled(cancelled) { notifyEvent(listener, event, payload) }
            }
            conn.inputStream.bufferedReader().use { reader ->
                while (!cancelled.get()) {
                    val line = reader.readLine() ?: break
                    parser.processLine(line)
                }
            }
            // Posting completion after flush keeps onComplete behind anything flush hands to the
            // callback.
            parser.flush()
            postIfNotCancelled(cancelled) { notifyComplete(listener) }
        } catch (throwable: Throwable) {
            // Errors raised after cancellation, such as those caused by a disconnect, are dropped
            // here as well as in the posted block.
            if (!cancelled.get()) postIfNotCancelled(cancelled) { notifyError(listener, throwable) }
        } finally {
            // Clears the reference only if it still holds this connection, leaving it alone when
            // cancel has already taken it.
            connectionRef.compareAndSet(conn, null)
            conn?.disconnect()
        }
    }

    fun postIfNotCancelled(cancelled: AtomicBoolean, block: () -> Unit) {
        // The flag is read when the runnable runs, not when it is posted, so a cancel in between
        // still suppresses the callback.
        mainHandler.post {
            if (!cancelled.get()) block()
        }
    }

    fun configureConnection(conn: HttpURLConnection, initData: JSONObject) {
        conn.requestMethod = "POST"
        conn.connectTimeout = 10_000
        // Allows up to 190 s without data on a read before the stream fails.
        conn.readTimeout = 190_000
        conn.doOutput = true
        conn.setRequestProperty("token", initData.getString("token") ?: "")
        // Unix seconds. The same string is sent as the time header and hashed into the key, so
        // both must come from this one value.
        val time = (System.currentTimeMillis() / 1000).toString()
        conn.setRequestProperty("time", time)
        // Signature: MD5 of the timestamp followed by the salt.
        conn.setRequestProperty("key", md5Hex(time + (initData.getString("salt") ?: "")))
        conn.setRequestProperty("app", "keyboard")
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        conn.setRequestProperty("Accept", "text/event-stream")
    }

    fun buildRequestJson(data: AiExpertRequestData): JSONObject = JSONObject().apply {
        put("request_id", data.requestId)
        put("tool_code", data.tool.code)
        put("mode", data.mode)
        put("text", data.text)
        put("thinking", data.thinking)
        put(
            "client_version",
            runCatching {
                val info = ImeSdkApplication.context.packageManager.getPackageInfo(ImeSdkApplication.context.packageName, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
            }.getOrDefault(0L)
        )
        put("options", data.options)
        put(
            "images",
            JSONArray().apply {
                // Images that are not READY are left out of the request.
                data.images.filter { it.state == UploadState.READY }.forEach { image ->
                    add(JSONObject().apply {
                        put("id", image.id)
                        put("url", image.url)
                    })
                }
            }
        )
        put(
            "conversation",
            JSONArray().apply {
                // Messages keep their list order.
                data.conversation.forEach { message ->
                    add(JSONObject().apply {
                        put("role", message.role)
                        put("content", message.content)
                    })
                }
            }
        )
    }

    /**
     * Produces lowercase hex with two digits per byte, so a 16-byte MD5 becomes 32 characters and
     * byte 0x0A becomes "0a".
     */
    fun md5Hex(value: String): String =
        MessageDigest.getInstance("MD5").digest(value.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    private fun notifyEvent(listener: StreamListener, event: String, payload: JSONObject) = listener.onEvent(payload, event)
    private fun notifyComplete(listener: StreamListener) = listener.onComplete()
    private fun notifyResponse(listener: StreamListener, error: ErrorResult) = listener.onResponseError(error.code, error.message)
    private fun notifyHttpError(listener: StreamListener, code: Int, message: String) = listener.onHttpError(code, message)
    /**
     * Falls back to a fixed Chinese message when the exception has none.
     */
    private fun notifyError(listener: StreamListener, throwable: Throwable) = listener.onFailure(throwable.message ?: "网络连接失败")
    private fun notifyNonSseResponse(listener: StreamListener) = listener.onFailure("AI service returned a non-SSE response")
    private fun notifyEndpointMissing(listener: StreamListener) = listener.onFailure("AI service endpoint is not configured")
}
