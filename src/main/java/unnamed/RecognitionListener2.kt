package unnamed

/**
 * What the speech engines (VoiceRecognizer, SpeechRecognitionController) report to: the input view
 * and voice panel of the session, partial text, finished segments, messages and the end.
 */
interface RecognitionListener2 {
    val view: InputView
    val panel: VoiceInputPanel

    fun showPartial(text: String)

    fun commitSegment(text: String)

    fun onError(message: String)

    /** statusOnly: a passing note in the status row; otherwise the session has failed. */
    fun showMessage(message: String, statusOnly: Boolean)

    fun stopVoiceInput()
}
