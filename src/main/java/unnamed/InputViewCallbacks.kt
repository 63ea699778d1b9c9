package unnamed

/**
 * What CandidatesBar asks of its listener: every handler casts mCvListener to this to reach the
 * input view and to clear the clipboard history.
 */
interface InputViewCallbacks : CandidatesBarListener {
    val inputView: InputView

    fun clearClipboardHistory()

    fun isTextInputAllowed(): Boolean
}
