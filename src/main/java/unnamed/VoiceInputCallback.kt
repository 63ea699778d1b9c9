/*
 * Passes speech recognizer callbacks to the voice panel and the input view. Every callback does
 * nothing unless inputView.voiceActive is set. Final segments are joined against currentKeyword,
 * written through the service journal, and added to currentKeyword only after a successful write.
 */
package unnamed

import android.util.Log

// Receives speech recognition callbacks and forwards them to the voice panel and the input service
class VoiceInputCallback(private val inputView: InputView, private val voicePanel: VoiceInputPanel) : RecognitionListener2 {
    override val view: InputView get() = inputView
    override val panel: VoiceInputPanel get() = voicePanel

    override fun showPartial(text: String) {
        if (inputView.voiceActive) voicePanel.setPartial(text)
    }

    override fun commitSegment(text: String) {
        // Final results are dropped unless voice input is active, so currentKeyword only grows
        // while it is.
        if (!inputView.voiceActive) return
        val fragment = SegmentJoiner.joinSegment(inputView.currentKeyword, text)
        if (fragment.isEmpty()) return
        // If the write fails, currentKeyword is left unchanged, so the next segment is joined
        // against the same text.
        if (!inputView.service.commitRawTextJournaled(fragment, "voice_input", inputView.pendingText)) {
            inputView.expertTask?.start()
            VoiceInputPanel.showWriteError(voicePanel)
            return
        }
        // Kept in step with what was written, so later joins and the stop-time capture see the
        // committed text.
        inputView.currentKeyword = inputView.currentKeyword + fragment
        voicePanel.appendRecognizedText(fragment)
        inputView.onExpertReset()
        Log.d(TAG, "segment committed chars=${fragment.length} total=${inputView.currentKeyword.length}")
    }

    override fun onError(message: String) {
        if (inputView.voiceActive) voicePanel.showError(message)
    }

    /**
     * A statusOnly message only updates the status; any other message is shown as a connection
     * error.
     */
    override fun showMessage(message: String, statusOnly: Boolean) {
        if (!inputView.voiceActive) return
        if (statusOnly) voicePanel.updateStatus(message) else voicePanel.showConnectionError(message, true)
    }

    override fun stopVoiceInput() {
        if (!inputView.voiceActive) return
        // The expert task is stopped before it is released.
        inputView.expertTask?.stop()
        inputView.releaseExpertTask()
        // The log's "anchored" value below shows whether this capture returned non-null.
        inputView.keyboardState = inputView.service.captureTextBeforeCursor(inputView.currentKeyword)
        // Tells the panel whether any non-blank text was committed in this session.
        voicePanel.stopSession(inputView.currentKeyword.isNotBlank())
        Log.i(TAG, "stopped chars=${inputView.currentKeyword.length} anchored=${inputView.keyboardState != null}")
    }

    companion object { private const val TAG = "solraVexSDK-Voice" }
}
