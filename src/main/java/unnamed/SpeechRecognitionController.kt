/*
 * Runs the platform SpeechRecognizer as a continuous loop. start sets the listening flag and opens
 * a session. After each final result or transient error, a short delayed restart opens the next
 * session while the flag stays set. Final and partial transcripts and error messages go to
 * callbacks. stop clears the flag and lets the current session finish, and destroy releases the
 * recognizer and removes every queued post on the main-looper handler.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import java.util.Locale

class SpeechRecognitionController(
    context: Context,
    private val callbacks: RecognitionListener2
) : RecognitionListener, ServiceController {

    /**
     * The recognizer is built from the application context, so it holds no reference to the
     * context passed in.
     */
    private val appContext = context.applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Created on the first startListening and reused for every restart until destroy sets it back
     * to null.
     */
    private var recognizer: SpeechRecognizer? = null

    /**
     * True from start until stop, destroy or a non-transient error; the result, error and restart
     * paths read it to decide whether the loop continues.
     */
    private var listening = false
    private var destroyed = false
    /**
     * At most one restart is queued at a time; scheduleRestart replaces it, and stop and destroy
     * remove it.
     */
    private var pendingRunnable: Runnable? = null

    /**
     * Posted by stop with a five-second delay; start, destroy and the not-listening paths of
     * onError and onResults remove it before it can run.
     */
    private val restartRunnable = Runnable {
        if (destroyed) return@Runnable
        callbacks.stopVoiceInput()
    }

    /**
     * Reports whether a recognition service exists on the device, not whether a session is active.
     */
    override fun isRunning(): Boolean {
        return SpeechRecognizer.isRecognitionAvailable(appContext)
    }

    override fun start() {
        if (destroyed || !SpeechRecognizer.isRecognitionAvailable(appContext)) {
            callbacks.showMessage("当前设备没有可用的系统语音识别服务", false)
            return
        }
        // Removes a timeout left by an earlier stop, so starting again within five seconds does
        // not end voice input.
        mainHandler.removeCallbacks(restartRunnable)
        listening = true
        startListening()
    }

    override fun stop() {
        listening = false
        pendingRunnable?.let(mainHandler::removeCallbacks)
        pendingRunnable = null
        // stopListening lets the service finish the utterance; the onResults or onError that
        // follows sees listening false and ends voice input.
        runCatching { recognizer?.stopListening() }
        // If neither callback arrives, restartRunnable calls stopVoiceInput after five seconds.
        mainHandler.postDelayed(restartRunnable, 5_000L)
    }

    override fun destroy() {
        listening = false
        destroyed = true
        pendingRunnable?.let(mainHandler::removeCallbacks)
        pendingRunnable = null
        // Each call is wrapped separately, so a failing cancel still lets destroy run and the
        // field be cleared.
        runCatching { recognizer?.cancel() }
        runCatching { recognizer?.destroy() }
        recognizer = null
        mainHandler.removeCallbacks(restartRunnable)
    }

    private fun startListening() {
        if (!listening || destroyed) return
        // The listener is registered once, when the recognizer is created.
        val target = recognizer ?: SpeechRecognizer.createSpeechRecognizer(appContext).also {
            recognizer = it
            it.setRecognitionListener(this)
        }
        // On failure, a message is shown and no restart is scheduled.
        runCatching { target.startListening(createRecognizerIntent()) }
            .onFailure { callbacks.showMessage("语音识别启动失败", false) }
    }

    override fun onReadyForSpeech(params: Bundle?) {
        if (callbacks.view.voiceActive) callbacks.panel.showListening()
    }

    override fun onBeginningOfSpeech() = Unit

    override fun onRmsChanged(rmsdB: Float) {
        // Maps the level onto 0..1: 6 dB gives 0.5, negative values give 0, and 15 dB gives 1.
        val level = (rmsdB.coerceIn(0f, 12f) / 12f)
        if (callbacks.view.voiceActive) callbacks.panel.setLevel(level)
    }

    override fun onBufferReceived(buffer: ByteArray?) = Unit

    override fun onEndOfSpeech() = Unit

    override fun onError(error: Int) {
        if (destroyed) return
        // With listening false, the error ends a session closed by stop, so the stop timeout is
        // removed and voice input ends at once.
        if (!listening) {
            mainHandler.removeCallbacks(restartRunnable)
            callbacks.stopVoiceInput()
            return
        }
        val message = when (error) {
            SpeechRecognizer.ERROR_AUDIO -> "无法读取麦克风"
            SpeechRecognizer.ERROR_CLIENT -> "语音识别遇到问题"
            SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "没有录音权限"
            SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "语音服务网络异常"
            SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "语音服务忙，正在重试"
            SpeechRecognizer.ERROR_SERVER -> "系统语音服务暂不可用"
            SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "请继续说话"
            SpeechRecognizer.ERROR_NO_MATCH -> "没有听清，正在继续聆听"
            else -> "语音识别遇到问题"
        }
        // Only a speech timeout, no match or busy error is transient and schedules a restart,
        // after 450 ms for busy and 180 ms for the others; any other error clears listening and
        // the loop ends.
        val transientError = error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT || error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY
        callbacks.showMessage(message, transientError)
        if (transientError) scheduleRestart(if (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) 450L else 180L) else listening = false
    }

    override fun onResults(results: Bundle?) {
        if (destroyed) return
        // Takes the first non-blank hypothesis out of up to three requested; if there is none,
        // nothing is committed.
        val transcript = results
            ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            ?.firstOrNull { it.isNotBlank() }
        transcript?.let(callbacks::commitSegment)
        callbacks.showPartial("")
        // While listening, the next session starts after 160 ms; otherwise this is the last result
        // after stop.
        if (listening) scheduleRestart(160L) else {
            mainHandler.removeCallbacks(restartRunnable)
            callbacks.stopVoiceInput()
        }
    }

    override fun onPartialResults(partialResults: Bundle?) {
        if (destroyed) return
        val transcript = partialResults
            ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            ?.firstOrNull { it.isNotBlank() }
        // A missing or blank partial result clears the shown partial text.
        callbacks.showPartial(transcript.orEmpty())
    }

    override fun onEvent(eventType: Int, params: Bundle?) = Unit

    private fun scheduleRestart(delayMillis: Long) {
        // Restarts are dropped after stop or destroy, and a newer schedule replaces the queued
        // one, so only the latest delay counts.
        if (!listening || destroyed) return
        pendingRunnable?.let(mainHandler::removeCallbacks)
        pendingRunnable = Runnable {
            // Cleared when it runs, so stop and destroy do not remove a runnable that has already
            // run.
            pendingRunnable = null
            startListening()
        }
        mainHandler.postDelayed(pendingRunnable!!, delayMillis)
    }

    private companion object {
        /**
         * Requests free-form recognition in the default locale, with partial results and up to
         * three hypotheses; 900 ms of silence completes the input and 600 ms may complete it.
         */
        fun createRecognizerIntent(): Intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3)
            putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 900L)
            putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 600L)
        }
    }
}
