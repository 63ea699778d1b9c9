/*
 * Forwards input events to the InputView: text edits either name the pending draft or become the
 * draft and panel category, close reopens the composer, clear opens the Vip menu, and the other
 * events do nothing.
 */
package unnamed

class AiInputListener(val inputView: InputView) : InputListener {
    override fun onToggle(chinese: Boolean) {
    }
    override fun onIndex(index: Int) {
    }
    override fun onSelect(index: Int) {
    }
    override fun onClose() {
        inputView.showComposer()
    }
    override fun onSubmit() {
    }
    override fun onTextChanged(text: String) {
        if (inputView.pendingDraft != null) {
            inputView.activePanel?.putName(inputView.pendingDraft!!, text)
        } else {
            inputView.applyDraft(text)
            inputView.activePanel?.setCategory(text)
        }
    }
    override fun onClear() {
        // The cast throws ClassCastException if aiExpertCallbacks is any other implementation.
        val aiExpertCallbacks = inputView.aiExpertCallbacks as DefaultAiExpertCallbacks
        aiExpertCallbacks.owner.dismiss(true)
        aiExpertCallbacks.owner.showMenu(MenuMode.Vip, "")
    }
}
