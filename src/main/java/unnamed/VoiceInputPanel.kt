package unnamed

import android.content.Context
import android.os.SystemClock
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.ThemeManager

/**
 * The voice input panel (ImeState VOICE): the text heard in this session with the partial text
 * after it, VoiceInputView (a tap stops listening, or starts again), and a key back to the keyboard.
 * Its status and recording time show in the candidates bar's voice row (VoiceStatusView).
 */
class VoiceInputPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView) {
    private val textView = TextView(context).apply {
        textSize = 18f
        gravity = Gravity.CENTER
        setTextColor(ThemeManager.current().keyTextColor())
    }
    private val voiceView = VoiceInputView(context)
    private var phase = VoiceState.CONNECTING
    private var message = ""
    private var listeningSince = 0L
    private var recognized = ""
    private var partial = ""
    private val poller = ListeningPoller(this)

    init {
        voiceView.setOnClickListener {
            if (phase == VoiceState.LISTENING) {
                setPhase(VoiceState.STOPPING, "正在结束")
                inputView.expertTask?.engine?.stop()
            } else {
                inputView.startVoiceInput()
            }
        }
        val keyboardKey = ImageView(context).apply {
            setImageResource(R.drawable.voice_input_keyboard)
            setOnClickListener { inputView.updateVoiceAndPanelState(true) }
        }
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(textView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(voiceView, LinearLayout.LayoutParams(0, dpToPx(56), 1f))
                addView(keyboardKey, LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)))
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))
    }

    /** A new session: nothing heard yet, connecting. */
    fun startSession() {
        recognized = ""
        partial = ""
        showText()
        setPhase(VoiceState.CONNECTING, "正在连接")
    }

    fun showListening() {
        listeningSince = SystemClock.elapsedRealtime()
        setPhase(VoiceState.LISTENING, "正在聆听")
        removeCallbacks(poller)
        post(poller)
    }

    fun setLevel(level: Float) = voiceView.setLevel(level)

    fun setPartial(text: String) {
        partial = text
        showText()
    }

    fun appendRecognizedText(fragment: String) {
        recognized += fragment
        partial = ""
        showText()
    }

    /** A passing note; the phase stays. */
    fun updateStatus(text: String) {
        message = text
        notifyStatusChanged()
    }

    fun showError(text: String) = setPhase(VoiceState.ERROR, text)

    /** The session failed; when it can be retried, a tap on the microphone starts again. */
    fun showConnectionError(text: String, retry: Boolean) {
        showError(text)
        if (retry && recognized.isEmpty()) textView.hint = "点击麦克风重试"
    }

    fun stopSession(hasText: Boolean) {
        partial = ""
        showText()
        setPhase(VoiceState.SUCCESS, if (hasText) "已完成" else "没有识别到内容")
    }

    /** Shows the phase and, while listening, the time since listening began in the bar's voice row. */
    fun notifyStatusChanged() {
        val listening = phase == VoiceState.LISTENING
        inputView.mSkbCandidatesBarView.voiceToolbar.showStatus(
            message,
            if (listening) SystemClock.elapsedRealtime() - listeningSince else 0L,
            listening,
            phase == VoiceState.ERROR,
        )
    }

    private fun setPhase(value: VoiceState, text: String) {
        phase = value
        message = text
        voiceView.setState(value)
        notifyStatusChanged()
    }

    private fun showText() {
        textView.hint = ""
        textView.text = recognized + partial
    }

    companion object {
        @JvmStatic
        fun phaseOf(panel: VoiceInputPanel): VoiceState = panel.phase

        /** A heard segment could not be written into the editor. */
        @JvmStatic
        fun showWriteError(panel: VoiceInputPanel) = panel.showError("文字写入失败，请重试")
    }
}
