/*
 * Sends a signed JSON POST to a server-sent-events endpoint on a background executor, reads the
 * reply line by line, and relays each parsed event and the final outcome to a listener on the main
 * thread. startStream returns at once with a CancellableRequest that shares the cancellation flag
 * and the live connection reference with the worker. The worker checks the flag before waiting for
 * the response and between lines, and every main-thread post checks it again, so the listener
 * hears nothing once cancellation is seen. A shared counter numbers requests for the log lines and
 * the returned handle.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

class StreamClient {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun startStream(
        endpoint: String,
        token: String,
        salt: String,
        text: String,
        scene: ChatScene,
        personas: List<Persona>,
        listener: PersonaStreamListener
    ): CancellableRequest {
        // Both are shared with the returned CancellableRequest, so the caller can flip the flag or
        // reach the open connection from another thread.
        val cancelled = AtomicBoolean(false)
        val currentConnection = AtomicReference<HttpURLConnection?>(null)
        val requestId = requestCounter.incrementAndGet()
        // Monotonic start time; each cost= in the logs is measured from here.
        val startedAt = SystemClock.elapsedRealtime()
        logDebug(
            "client.start id=$requestId scene=${scene.key} textLength=${text.length} personas=${personas.size} " +
                "keys=[${personas.joinToString(",") { persona -> persona.keyText() }}] " +
                "endpoint=${runCatching { URL(endpoint).host }.getOrElse { "invalid" }}"
        )

        AsyncExecutor.execute {
            var connection: HttpURLConnection? = null
            try {
                val currentTime = System.currentTimeMillis()
                // Whole seconds, so 12,345,678 ms becomes "12345"; the same string feeds both the
                // time header and the signature.
                val timestamp = (currentTime / 1000L).toString()
                connection = HttpUtil.openConnection(endpoint)
                // Published so that the holder of the returned handle can reach the connection
                // while it is open.
                currentConnection.set(connection)
                connection.requestMethod = "POST"
                connection.connectTimeout = 10_000
                // This limits each blocking read, so the stream may run longer overall as long as
                // no single wait exceeds 95 seconds.
                connection.readTimeout = 95_000
                connection.doOutput = true
                connection.setRequestProperty("token", token)
                connection.setRequestProperty("time", timestamp)
                // 签名：md5(秒级时间戳 + salt)
                connection.setRequestProperty("key", md5Hex(timestamp + salt))
                connection.setRequestProperty("app", "keyboard")
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                connection.setRequestProperty("Accept", "text/event-stream")

                val personasArray = JSONArray()
                personas.forEach { persona ->
                    personasArray.add(
                        JSONObject().apply {
                            put("style_id", persona.styleId)
                            put("custom_id", persona.customId)
                        }
                    )
                }
                val requestBody = JSONObject().apply {
                    put("text", text)
                    put("scene", scene.key)
                    put("personas", personasArray)
                }
                // Closing the output stream sends the body before responseCode is read.
                connection.outputStream.use { output ->
                    output.write(requestBody.toJSONString().toByteArray(Charsets.UTF_8))
                }

                // Checked after the body is sent but before blocking for the response. The
                // reference is cleared only if it still points at this connection.
                if (cancelled.get()) {
                    currentConnection.compareAndSet(connection, null)
                    connection.disconnect()
                    return@execute
                }

                // Blocks until the status line arrives.
                val statusCode = connection.responseCode
                logDebug(
                    "client.response id=$requestId code=$statusCode cost=${SystemClock.elapsedRealtime() - startedAt}ms"
                )
                if (statusCode != 200) {
                    val message = runCatching {
                        // errorStream can be null, which leaves an empty message; any failure
                        // while reading also falls back to "".
                        connection.errorStream?.bufferedReader(Charsets.UTF_8).use { reader ->
                            reader?.readText().orEmpty()
                        }
                    }.getOrDefault("")
                    logWarning(
                        "client.http_error id=$requestId code=$statusCode bodyLength=${message.length} " +
                            "cost=${SystemClock.elapsedRealtime() - startedAt}ms"
                    )
                    // Returning here skips stream parsing, but the finally block still
                    // disconnects.
                    postOnMain(cancelled) { listener.onHttpError(statusCode, message) }
                    return@execute
                }

                var lineCount = 0
                // The fields read here are used only for logging; a missing one logs as -1 or 0
                // and does not stop the event being forwarded.
                val parser = SseEventParser { eventName, payload ->
                    val requestIdText = payload.getString("request_id").orEmpty()
                    val slot = payload.getInteger("slot") ?: -1
                    val styleId = payload.getInteger("style_id") ?: 0
                    val customId = payload.getInteger("custom_id") ?: 0
                    val deltaLength = payload.getString("text")?.length ?: 0
                    val successCount = payload.getInteger("success_count") ?: -1
                    val failureCount = payload.getInteger("failure_count") ?: -1
                    logDebug(
                        "client.event id=$requestId event=$eventName request=$requestIdText " +
                            "slot=$slot style=$styleId:$customId deltaLength=$deltaLength " +
                            "success=$successCount failure=$failureCount"
                    )
                    postOnMain(cancelled) { listener.handleEvent(payload, eventName) }
                }

                connection.inputStream.bufferedReader(Charsets.UTF_8).use { reader ->
                    while (!cancelled.get()) {
                        val line = reader.readLine() ?: break
                        lineCount++
                        parser.processLine(line)
                    }
                }
                // Runs once the loop ends, whether through end of stream or cancellation, before
                // onStreamClosed is posted.
                parser.flush()
                logDebug(
                    "client.stream_closed id=$requestId cancelled=${cancelled.get()} " +
                        "lines=$lineCount cost=${SystemClock.elapsedRealtime() - startedAt}ms"
                )
                // Posted after every HTTP 200 stream; if cancelled, postOnMain drops it.
                postOnMain(cancelled) { listener.onStreamClosed() }
            } catch (throwable: Throwable) {
                // Once cancelled, failures are neither logged nor reported.
                if (!cancelled.get()) {
                    logInfo(
                        "client.failure id=$requestId type=${throwable.javaClass.simpleName} " +
                            "message=${throwable.message.orEmpty()} cost=${SystemClock.elapsedRealtime() - startedAt}ms"
                    )
                    postOnMain(cancelled) {
                        // A throwable without a message is reported with this fixed text.
                        listener.onFailure(throwable.message ?: "网络连接失败")
                    }
                }
            } finally {
                // connection is still null if opening it threw, which the safe call covers;
                // compareAndSet leaves the reference alone if it now holds another connection.
                currentConnection.compareAndSet(connection, null)
                connection?.disconnect()
            }
        }

        // Returned before any network work has run on the executor.
        return CancellableRequest(requestId, cancelled, currentConnection)
    }

    private fun md5Hex(value: String): String {
        val digestBytes = MessageDigest.getInstance("MD5").digest(value.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, so byte -1 gives "ff" and the 16-byte digest
        // gives 32 characters.
        return digestBytes.joinToString("") { byte -> "%02x".format(byte) }
    }

    private fun postOnMain(cancelled: AtomicBoolean, block: () -> Unit) {
        // The flag is read when the block runs, so a cancel made after posting still drops the
        // callback.
        mainHandler.post {
            if (!cancelled.get()) {
                block()
            }
        }
    }

    private fun Persona.keyText(): String = "${styleId}:${customId}"

    private companion object {
        /**
         * Shared by all instances; the first request gets id 1.
         */
        val requestCounter = AtomicLong(0)
    }
}
