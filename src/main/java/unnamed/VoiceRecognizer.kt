/*
 * Runs one streaming speech-recognition session through the native Nui SDK and hands the text to a
 * listener. start() fetches a session config on a shared single-thread executor, initializes the
 * SDK in dialog mode and starts a dialog. The SDK then calls back to open the microphone, to pull
 * PCM data and to deliver recognition events. Sentences reach the listener on the main thread, and
 * a 100 ms silence poll plus an 8 s stop timeout end the session. Atomic flags coordinate the
 * executor, SDK and main threads: finished is set only once, by finish() or fail(), and both then
 * release the SDK and the recorder on the executor.
 */
package unnamed

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.alibaba.idst.nui.AsrResult
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.INativeNuiCallback
import com.alibaba.idst.nui.KwsResult
import com.alibaba.idst.nui.NativeNui
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.sqrt

/** 通过 Nui SDK 进行实时语音识别，并把识别结果交给回调。 */
internal class VoiceRecognizer(
    context: Context,
    private val settings: JSONObject,
    private val callbacks: RecognitionListener2
) : ServiceController, INativeNuiCallback {

    /**
     * The application context is used for filesDir, assets and preferences, and it outlives any
     * Activity that created this recognizer.
     */
    private val context = context.applicationContext
    /**
     * Every listener call and both timer tasks run on the main looper through this handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val configFetcher = VoiceServiceClient()
    /**
     * Once set, destroyed makes every later callback and every queued runOnMain block do nothing.
     */
    private val destroyed = AtomicBoolean(false)
    private val started = AtomicBoolean(false)
    private val stopRequested = AtomicBoolean(false)
    /**
     * Set once by whichever of finish() or fail() runs first; the other one then returns without
     * effect.
     */
    private val finished = AtomicBoolean(false)
    private val sentenceFilter = UniqueSentenceFilter()

    /**
     * Written on the executor thread and read from SDK callbacks and stop(), so it is volatile.
     */
    @Volatile private var nui: NativeNui? = null
    @Volatile private var audioRecord: AudioRecord? = null
    @Volatile private var recording = false
    @Volatile private var dialogStarted = false
    /**
     * Written on the executor from the fetched config and read on the main thread when the limiter
     * is created.
     */
    @Volatile private var limitsConfig = RecordingLimits()
    /**
     * Created, read and changed only inside main-thread blocks, so it needs no volatile.
     */
    private var limits: RecordingLimiter? = null
    /**
     * Only touched on the thread that calls onNuiNeedAudioData, to throttle level reports.
     */
    private var lastLevelTime = 0L
    private var startTime = 0L
    private var firstResultSeen = false

    /**
     * Posted by stop(); it fires only if neither finish() nor fail() removes it within 8 s after
     * the dialog is stopped.
     */
    private val timeoutTask = Runnable {
        fail("等待语音结束超时，已保留识别内容，请重试")
    }

    /**
     * Polls the limiter every 100 ms while recording. Maximum ends the session normally. Silence
     * ends it normally only in expert mode with text; otherwise it fails. Any other result reposts
     * the poll.
     */
    private val silenceTask = object : Runnable {
        override fun run() {
            if (!recording || destroyed.get() || finished.get()) return
            val active = limits ?: return
            when (active.check(SystemClock.elapsedRealtime())) {
                RecordingStop.Maximum -> stop()
                RecordingStop.Silence -> {
                    if (active.isExpert && active.hasText) {
                        stop()
                    } else {
                        fail("未检测到语音，请确认麦克风权限后重试")
                    }
                }
                else -> handler.postDelayed(this, 100)
            }
        }
    }

    /**
     * Reports true in every state.
     */
    override fun isRunning(): Boolean = true

    override fun start() {
        // compareAndSet makes start one-shot per instance, even across threads.
        if (destroyed.get() || !started.compareAndSet(false, true)) return
        startTime = SystemClock.elapsedRealtime()
        EXECUTOR.execute {
            try {
                // Blocking network call on the executor. destroy() and fail() abort it through the
                // cancelled flag and by disconnecting the connection.
                val config = configFetcher.requestSessionConfig(settings)
                if (destroyed.get() || finished.get()) return@execute
                // If stop came before the config, no SDK exists yet, so the session ends without
                // one.
                if (stopRequested.get()) {
                    finish()
                    return@execute
                }
                limitsConfig = config.limits

                // Stored in nui before initialize, so releaseResources can release it even if
                // initialization throws.
                val sdk = NativeNui(Constants.ModeType.MODE_DIALOG).also { nui = it }
                val initialize = JSONObject().apply {
                    put("url", config.endpoint)
                    put("apikey", config.token)
                    put("device_id", installationId())
                    put("workspace", workspace())
                    put("service_mode", "1")
                    put("enable_reconnection", "false")
                    put("save_wav", "false")
                    put("log_track_level", 5)
                }
                // A nonzero code throws IllegalStateException, which the catch reports as the
                // generic connection message.
                checkNuiResult(sdk.initialize(this, initialize.toJSONString(), Constants.LogLevel.LOG_LEVEL_NONE, false))
                if (destroyed.get() || finished.get()) return@execute

                val params = JSONObject().apply {
                    put("service_type", 4)
                    put("nls_config", JSONObject().apply {
                        put("model", config.model)
                        put("sr_format", "pcm")
                        put("sample_rate", 16000)
                        put("max_sentence_silence", 900)
                        put("heartbeat", false)
                    })
                }
                checkNuiResult(sdk.setParams(params.toJSONString()))
                // If stop came during setup, the dialog is never started. stop()'s queued task
                // later sees finished and returns.
                if (stopRequested.get()) {
                    finish()
                    return@execute
                }
                checkNuiResult(sdk.startDialog(Constants.VadMode.TYPE_P2T, "{}"))
                // Tells stop() whether stopDialog is needed or the session can simply finish.
                dialogStarted = true
            } catch (t: Throwable) {
                if (!destroyed.get()) {
                    // Only ImeException messages reach the user verbatim; any other throwable gets
                    // the fixed network message.
                    val message = if (t is ImeException) {
                        t.message ?: ""
                    } else {
                        "语音识别连接失败，请检查网络后重试"
                    }
                    fail(message)
                }
            } finally {
                // If the session ended while this task ran, the SDK is released here.
                // releaseResources nulls its fields, so a second call has nothing left to release.
                if (destroyed.get() || finished.get()) {
                    releaseResources()
                }
            }
        }
    }

    override fun stop() {
        // Only the first stop takes effect, and it is ignored after the session ends or is
        // destroyed.
        if (destroyed.get() || finished.get() || !stopRequested.compareAndSet(false, true)) return
        // With recording false, onNuiNeedAudioData returns 0 from now on. The silence poll gives
        // way to the 8 s timeout.
        stopRecording()
        handler.removeCallbacks(silenceTask)
        handler.postDelayed(timeoutTask, 8_000)
        // Because the executor has one thread, this runs after start's task, so dialogStarted
        // reflects the complete setup sequence.
        EXECUTOR.execute {
            if (destroyed.get() || finished.get()) return@execute
            if (!dialogStarted) {
                finish()
                return@execute
            }
            // A missing SDK maps to -1 and is treated as a failure. On success, the session waits
            // for EVENT_TRANSCRIBER_COMPLETE or the timeout.
            val code = nui?.stopDialog() ?: -1
            if (code != 0) fail("语音识别结束失败，已保留识别内容，请重试")
        }
    }

    /**
     * Unlike finish and fail, destroy never notifies the listener; queued main-thread blocks are
     * dropped.
     */
    override fun destroy() {
        if (!destroyed.compareAndSet(false, true)) return
        configFetcher.cancelled.set(true)
        configFetcher.connection.getAndSet(null)?.disconnect()
        handler.removeCallbacks(timeoutTask)
        handler.removeCallbacks(silenceTask)
        stopRecording()
        // Released on the executor, so this runs after any setup task that is still in progress.
        EXECUTOR.execute { releaseResources() }
    }

    override fun onNuiEventCallback(
        event: Constants.NuiEvent?,
        resultCode: Int,
        arg2: Int,
        kwsResult: KwsResult?,
        asrResult: AsrResult?
    ) {
        // Events that arrive after the session ended are ignored.
        if (destroyed.get() || finished.get()) return
        when (event) {
            Constants.NuiEvent.EVENT_VAD_START,
            Constants.NuiEvent.EVENT_VAD_END,
            Constants.NuiEvent.EVENT_SENTENCE_START -> {
                // The time is taken on the callback thread. maxOf keeps lastActivityAt from moving
                // backwards, and only a limiter that has begun is updated.
                val now = SystemClock.elapsedRealtime()
                runOnMain {
                    if (stopRequested.get()) return@runOnMain
                    limits?.let { if (it.startedAt != null) it.lastActivityAt = maxOf(it.lastActivityAt, now) }
                }
            }
            Constants.NuiEvent.EVENT_TRANSCRIBER_STARTED -> runOnMain {
                if (!stopRequested.get() && callbacks.view.voiceActive) callbacks.panel.showListening()
            }
            Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT,
            Constants.NuiEvent.EVENT_SENTENCE_END -> {
                // The full response is tried first, then the bare result text. If neither parses,
                // the event is dropped.
                val sentence = SentenceParser.parse(asrResult?.allResponse ?: "")
                    ?: SentenceParser.parse(asrResult?.asrResult ?: "")
                    ?: return
                if (!firstResultSeen) {
                    firstResultSeen = true
                    Log.i(
                        "solraVexSDK-Voice",
                        "first result after ${SystemClock.elapsedRealtime() - startTime}ms"
                    )
                }
                if (event == Constants.NuiEvent.EVENT_SENTENCE_END) {
                    // The filter is shared with callback threads, hence the lock. A final sentence
                    // that was already accepted is not committed twice.
                    val accepted = synchronized(sentenceFilter) { sentenceFilter.tryAdd(sentence) }
                    if (!accepted) return
                    runOnMain {
                        if (!stopRequested.get()) limits?.let {
                            val now = SystemClock.elapsedRealtime()
                            if (it.startedAt != null) it.lastActivityAt = maxOf(it.lastActivityAt, now)
                            // Clears the remembered partial so the next partial counts as new
                            // activity.
                            it.sentence = null
                        }
                        callbacks.commitSegment(sentence.text)
                        // Clears the partial display after the sentence is committed.
                        callbacks.showPartial("")
                    }
                } else {
                    runOnMain {
                        if (!stopRequested.get()) limits?.let {
                            val now = SystemClock.elapsedRealtime()
                            // Activity is only extended by a non-blank partial that differs from
                            // the last one. Repeating "hello" does not postpone the silence stop,
                            // but "hello w" after "hello" does.
                            if (sentence.text.isNotBlank() && sentence != it.sentence) {
                                it.sentence = sentence
                                if (it.startedAt != null) it.lastActivityAt = maxOf(it.lastActivityAt, now)
                            }
                        }
                        callbacks.showPartial(sentence.text)
                    }
                }
            }
            // This is the normal end after stopDialog, and it cancels the timeout in finish().
            Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE -> finish()
            Constants.NuiEvent.EVENT_ASR_ERROR,
            Constants.NuiEvent.EVENT_MIC_ERROR,
            Constants.NuiEvent.EVENT_DIALOG_EX -> {
                Log.w("solraVexSDK-Voice", "recognition failed code=$resultCode event=$event")
                fail(
                    if (event == Constants.NuiEvent.EVENT_MIC_ERROR) {
                        "无法读取麦克风，请检查录音权限"
                    } else {
                        "语音识别中断，已保留识别内容，请重试"
                    }
                )
            }
            else -> Unit
        }
    }

    /**
     * Returns the number of bytes written into buffer, or 0 whenever no audio should be sent.
     */
    override fun onNuiNeedAudioData(buffer: ByteArray?, bufferSize: Int): Int {
        if (!recording || destroyed.get() || stopRequested.get() || buffer == null) return 0
        val record = audioRecord ?: return 0
        return try {
            // The read never exceeds the real array length, even if bufferSize is larger.
            val length = minOf(bufferSize, buffer.size)
            val read = record.read(buffer, 0, length, AudioRecord.READ_BLOCKING)
            // A negative value is an AudioRecord error code. An error after stopRecording has
            // cleared recording is silently returned as 0.
            if (read < 0) {
                if (recording) fail("麦克风录音中断，请重试")
                0
            } else {
                reportAudioLevel(buffer, read)
                read
            }
        } catch (e: Exception) {
            if (recording) fail("麦克风录音中断，请重试")
            0
        }
    }

    override fun onNuiAudioStateChanged(state: Constants.AudioState?) {
        when (state) {
            Constants.AudioState.STATE_OPEN -> {
                if (destroyed.get() || finished.get() || stopRequested.get()) return
                try {
                    // 16 kHz mono 16-bit is 32000 bytes per second, so the 6400-byte floor holds
                    // 200 ms. The buffer is whichever is larger: that floor or twice the platform
                    // minimum.
                    val min = AudioRecord.getMinBufferSize(
                        16000,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT
                    )
                    check(min > 0)
                    val record = AudioRecord(
                        MediaRecorder.AudioSource.VOICE_RECOGNITION,
                        16000,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        maxOf(min * 2, 3200 * 2)
                    )
                    // Assigned before the state check, so releaseResources frees the recorder even
                    // when the check throws.
                    audioRecord = record
                    check(record.state == AudioRecord.STATE_INITIALIZED)
                    record.startRecording()
                    recording = true
                    val now = SystemClock.elapsedRealtime()
                    runOnMain {
                        if (!recording || stopRequested.get() || finished.get()) return@runOnMain
                        // The limiter is created once, from the fetched limits, and begins at the
                        // moment recording started.
                        if (limits == null) limits = RecordingLimiter(limitsConfig).also { it.begin(now) }
                        handler.removeCallbacks(silenceTask)
                        handler.postDelayed(silenceTask, 100)
                        Log.i(
                            "solraVexSDK-Voice",
                            "recording limits max=${limitsConfig.maxDurationSeconds}s " +
                                "silence=${limitsConfig.maxSilenceSeconds}s"
                        )
                    }
                    // stop or destroy may have run while the mic was opening; this stops it again.
                    if (destroyed.get() || stopRequested.get()) stopRecording()
                } catch (e: Exception) {
                    // Any failure here, including a failed check, ends the session with a
                    // permission hint.
                    fail("无法开启麦克风，请检查录音权限或其他应用是否正在录音")
                }
            }
            // The SDK closing or pausing audio stops capture, but the recorder object stays until
            // releaseResources.
            Constants.AudioState.STATE_CLOSE, Constants.AudioState.STATE_PAUSE -> stopRecording()
            else -> Unit
        }
    }

    override fun onNuiAudioRMSChanged(value: Float) = Unit

    override fun onNuiVprEventCallback(event: Constants.NuiVprEvent?) = Unit

    /**
     * Normal end: the listener gets stopVoiceInput, and release is queued behind pending executor
     * work.
     */
    private fun finish() {
        if (!finished.compareAndSet(false, true)) return
        stopRecording()
        handler.removeCallbacks(timeoutTask)
        handler.removeCallbacks(silenceTask)
        runOnMain { callbacks.stopVoiceInput() }
        EXECUTOR.execute { releaseResources() }
    }

    /**
     * Error end: a config fetch in flight is also aborted, and the message is shown instead of
     * stopVoiceInput.
     */
    private fun fail(message: String) {
        if (!finished.compareAndSet(false, true)) return
        configFetcher.cancelled.set(true)
        configFetcher.connection.getAndSet(null)?.disconnect()
        stopRecording()
        handler.removeCallbacks(timeoutTask)
        handler.removeCallbacks(silenceTask)
        runOnMain { callbacks.showMessage(message, false) }
        EXECUTOR.execute { releaseResources() }
    }

    /**
     * Only stops capture; the recorder is freed later by releaseResources.
     */
    private fun stopRecording() {
        recording = false
        val record = audioRecord ?: return
        // runCatching covers stop() throwing on a recorder in a bad state.
        runCatching { if (record.recordingState == AudioRecord.RECORDSTATE_RECORDING) record.stop() }
    }

    /**
     * Fields are nulled before the release calls, so repeated calls never release the same object
     * twice.
     */
    private fun releaseResources() {
        stopRecording()
        val sdk = nui
        nui = null
        dialogStarted = false
        runCatching { sdk?.cancelDialog() }
        runCatching { sdk?.release() }
        val record = audioRecord
        audioRecord = null
        runCatching { record?.release() }
    }

    /** 把 SDK 需要的资源文件从 assets 复制到工作目录，返回该目录路径。 */
    private fun workspace(): String {
        // Files are copied only when missing, so later sessions reuse the existing directory.
        val target = File(context.filesDir, "funasr/nui-2.7.6-037")
        listOf("nui.json", "cei.json", "copylist.txt", "tts/parameter.cfg").forEach { path ->
            val file = File(target, path)
            if (!file.isFile) {
                // The parent directory must already exist or be created, otherwise check throws.
                check(file.parentFile?.isDirectory == true || file.parentFile?.mkdirs() == true)
                // Copying to a temp file and then renaming means a partly copied file is never
                // treated as present.
                val temp = File(file.parentFile, "${file.name}.tmp")
                context.assets.open(path).use { input ->
                    temp.outputStream().use { output -> input.copyTo(output) }
                }
                check(temp.renameTo(file))
            }
        }
        return target.absolutePath
    }

    /**
     * A random UUID is made on first use and saved asynchronously. Later calls return the stored
     * value.
     */
    private fun installationId(): String {
        val preferences = context.getSharedPreferences("luck_voice", Context.MODE_PRIVATE)
        return preferences.getString("installation_id", null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString("installation_id", it).apply()
        }
    }

    /** 按 16 位 PCM 计算音量（RMS），最多每 100ms 上报一次。 */
    private fun reportAudioLevel(buffer: ByteArray, byteCount: Int) {
        val now = SystemClock.elapsedRealtime()
        // At most one report per 100 ms, and at least one full sample is needed.
        if (now - lastLevelTime < 100 || byteCount < 2) return
        lastLevelTime = now
        var total = 0.0
        var i = 0
        while (i < byteCount - 1) {
            // Samples are little-endian: bytes 0x10, 0xFF give 0xFF10, which is -240.
            val sample = (buffer[i].toInt() and 0xff or (buffer[i + 1].toInt() shl 8)).toShort()
            total += sample.toDouble() * sample
            i += 2
        }
        // RMS is scaled by 6000 and clamped. RMS 3000 gives 0.5, and any RMS of 6000 or more gives
        // 1. An odd trailing byte is skipped both in the loop and in the divisor.
        val level = (sqrt(total / (byteCount / 2)) / 6000.0).toFloat().coerceIn(0f, 1f)
        runOnMain { if (callbacks.view.voiceActive) callbacks.panel.setLevel(level) }
    }

    private fun runOnMain(block: () -> Unit) {
        // A block is dropped if destroy ran before the main thread got to it.
        handler.post { if (!destroyed.get()) block() }
    }

    companion object {
        /**
         * One daemon thread is shared by every instance, so tasks from successive recognizers run
         * strictly in order.
         */
        private val EXECUTOR = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "luck-voice-sdk").apply { isDaemon = true }
        }

        /**
         * A nonzero SDK code throws IllegalStateException with that code in its message.
         */
        private fun checkNuiResult(code: Int) {
            check(code == 0) { "NUI error $code" }
        }
    }
}
