/*
 * Sends two kinds of signed form POST requests on the AsyncExecutor pool: a streamed talk
 * generation for a phrase, and a catalog config fetch that is served from cacheStore when a
 * parseable copy exists. Each call creates its own RequestState. Its cancelled flag is checked
 * between blocking steps and again when every callback runs, and its connection slot holds the
 * open connection while the request runs. Callbacks reach the caller only through
 * callbackDispatcher, and each call returns the state's canceller at once.
 */
package unnamed

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.solravex.imemodule.application.ImeSdkApplication
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicBoolean

class TalkAiRequester(
    private val cacheStore: CacheStore,
    private val initDataProvider: () -> JSONObject,
    private val callbackDispatcher: CallbackDispatcher,
    private val timestampSeconds: () -> Long,
) {
    /**
     * Production wiring: a HuashuPreferences cache, init data from readInitData, a
     * MainThreadDispatcher and wall-clock seconds.
     */
    constructor(context: Context) : this(
        cacheStore = HuashuPreferences(context.applicationContext),
        initDataProvider = { readInitData(context) },
        callbackDispatcher = MainThreadDispatcher(),
        timestampSeconds = { currentTimeSeconds() }
    )

    /**
     * The flag is read when the posted block runs, not when it is posted, so a cancel that lands
     * between the two still drops the callback.
     */
    private fun postIfNotCancelled(cancelled: AtomicBoolean, callback: () -> Unit) {
        callbackDispatcher.post {
            if (!cancelled.get()) {
                callback()
            }
        }
    }

    /**
     * The key header is md5Hex of the timestamp text followed by salt, e.g. time "1000" and salt
     * "ab" hash "1000ab"; a missing token or salt becomes empty text. The 60 s read timeout bounds
     * each wait between streamed reads.
     */
    private fun applyRequestHeaders(conn: HttpURLConnection, initData: JSONObject) {
        val unix = timestampSeconds().toString()
        conn.requestMethod = "POST"
        conn.connectTimeout = 5000
        conn.readTimeout = 60000
        conn.doOutput = true
        conn.setRequestProperty("token", initData.getString("token").orEmpty())
        conn.setRequestProperty("time", unix)
        conn.setRequestProperty("key", ApiHelper.md5Hex(unix + (initData.getString("salt").orEmpty())))
        conn.setRequestProperty("app", "keyboard")
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
    }

    // ── Streaming send ──────────────────────────────────────────────────

    /**
     * Starts the streaming request in the background and returns a
     * [DownloadCanceller] for it.
     */
    fun generateTalk(callback: TalkCallback, phrase: PhraseItem): DownloadCanceller {
        val state = RequestState()
        postIfNotCancelled(state.cancelled) {
            callback.onStart(phrase)
        }
        // Init data and the URL are resolved on the worker thread, so a missing config reaches the
        // caller only as onFailure.
        AsyncExecutor.executor.execute {
            val initObj = initDataProvider()
            val url = ApiHelper.resolveUrl(initObj, "ai_huashu_gen_url", "/Api/TalkAi/ai_huashu")
            if (url == null) {
                postIfNotCancelled(state.cancelled) {
                    callback.onFailure("话术服务地址未配置")
                }
                return@execute
            }
            var conn: HttpURLConnection? = null
            val builder = StringBuilder()
            try {
                // The connection is published before any blocking I/O. Cancellation is rechecked
                // after opening and after the write; an early return still reaches finally.
                conn = HttpUtil.openConnection(url).also { state.connection.set(it) }
                if (state.cancelled.get()) return@execute
                applyRequestHeaders(conn, initObj)

                // Form-encoded body, e.g. title "a b" and id 7 give
                // "prompt=a+b&style=a+b&style_id=7".
                val payload = "prompt=${URLEncoder.encode(phrase.title, "UTF-8")}" +
                    "&style=${URLEncoder.encode(phrase.title, "UTF-8")}" +
                    "&style_id=${phrase.id}"
                conn.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }
                if (state.cancelled.get()) return@execute

                // Reading responseCode blocks until the headers arrive. A non-200 status ends the
                // request with onErrorCode and no onFinal.
                val status = conn.responseCode
                if (status != 200) {
                    val errBody = ApiHelper.readErrorBody(conn)
                    postIfNotCancelled(state.cancelled) {
                        callback.onErrorCode(status, errBody)
                    }
                    return@execute
                }

                val reader = BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8))
                reader.use {
                    // Each chunk is appended on the worker thread and also posted on its own.
                    // isNotCancelled lets reading stop early after a cancel.
                    AsyncExecutor.readStreamInChunks(
                        it,
                        isNotCancelled = { !state.cancelled.get() },
                    ) { chunk ->
                        builder.append(chunk)
                        postIfNotCancelled(state.cancelled) { callback.onChunk(chunk) }
                    }
                }

                // onFinal receives the concatenation of every chunk read, and only when the
                // request was not cancelled before or during delivery.
                if (!state.cancelled.get()) {
                    val result = builder.toString()
                    postIfNotCancelled(state.cancelled) { callback.onFinal(result) }
                }
            } catch (throwable: Throwable) {
                // Errors are reported only while not cancelled, so failures caused by a cancel
                // stay silent. A null message falls back to the default text.
                if (!state.cancelled.get()) {
                    postIfNotCancelled(state.cancelled) {
                        callback.onFailure(throwable.message ?: "话术生成失败")
                    }
                }
            } finally {
                // The slot is cleared only if it still holds this connection. conn is null when
                // openConnection threw, so then nothing is disconnected.
                state.connection.compareAndSet(conn, null)
                conn?.disconnect()
            }
        }
        return state.canceller
    }

    // ── Config / catalog loading ────────────────────────────────────────

    /** Loads the catalog, from the cache if possible, and returns a [DownloadCanceller]. */
    fun loadCatalog(callback: LoadCallback): DownloadCanceller {
        val state = RequestState()
        AsyncExecutor.executor.execute {
            // Try cache first
            val cached = ApiHelper.parseTopicConfig(cacheStore.loadHuashu).getOrNull()
            if (cached != null) {
                postIfNotCancelled(state.cancelled) {
                    callback.onLoaded(cached, CatalogSource.CACHE)
                }
                return@execute
            }

            val initObj = initDataProvider()
            val url = ApiHelper.resolveUrl(initObj, "ai_huashu_url", "/Api/TalkAi/ai_huashu_config")
            if (url == null) {
                postIfNotCancelled(state.cancelled) {
                    callback.onLoadFailure("话术服务地址未配置")
                }
                return@execute
            }
            var conn: HttpURLConnection? = null
            try {
                conn = HttpUtil.openConnection(url).also { state.connection.set(it) }
                if (state.cancelled.get()) return@execute
                applyRequestHeaders(conn, initObj)
                // An empty body is written so the POST is sent with no form fields.
                conn.outputStream.use { it.write(ByteArray(0)) }
                if (state.cancelled.get()) return@execute

                val status = conn.responseCode
                if (status != 200) {
                    val errBody = ApiHelper.readErrorBody(conn)
                    postIfNotCancelled(state.cancelled) {
                        callback.onLoadError(status, errBody)
                    }
                    return@execute
                }

                val body = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                // A parse failure is rethrown with a fixed message, so the catch below reports it
                // through onLoadFailure.
                val parsed = ApiHelper.parseTopicConfig(body).getOrElse {
                    throw IllegalStateException("话术配置数据格式异常", it)
                }
                // The body is cached only after it parsed and only if not cancelled, so the cache
                // never gets unparseable or abandoned text.
                if (state.cancelled.get()) return@execute
                cacheStore.cacheHuashu(body)
                postIfNotCancelled(state.cancelled) {
                    callback.onLoaded(parsed, CatalogSource.NETWORK)
                }
            } catch (throwable: Throwable) {
                if (!state.cancelled.get()) {
                    postIfNotCancelled(state.cancelled) {
                        callback.onLoadFailure(throwable.message ?: "话术配置加载失败")
                    }
                }
            } finally {
                state.connection.compareAndSet(conn, null)
                conn?.disconnect()
            }
        }
        return state.canceller
    }

    companion object {
        /**
         * Prefers ImeSdkApplication's init data, re-parsed from its JSON text into a new object.
         * Otherwise reads "value" from the "data" preferences. A missing, blank or unparseable
         * value yields an empty JSONObject.
         */
        private fun readInitData(context: Context): JSONObject {
            val initJson = ImeSdkApplication.getInitData()
            return if (!initJson.isNullOrEmpty()) {
                JSON.parseObject(initJson.toJSONString())
            } else {
                val appContext = context.applicationContext
                runCatching {
                    val raw = appContext
                        .getSharedPreferences("data", Context.MODE_PRIVATE)
                        .getString("value", null)
                    if (!raw.isNullOrBlank()) JSON.parseObject(raw) else JSONObject()
                }.getOrDefault(JSONObject())
            }
        }

        /**
         * Integer division truncates, e.g. 1999 ms gives 1.
         */
        private fun currentTimeSeconds() = System.currentTimeMillis() / 1000
    }
}
