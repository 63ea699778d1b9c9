/*
 * Forwards AI expert panel events to the wrapped InputView, mostly through InputView's companion
 * helpers with the view passed in. Text and toggle events also update the view's menu, but only
 * when a menu exists.
 */
package unnamed

/** AiExpertCallbackImpl's own name where the VIP page is opened through its host. */
typealias AiExpertCallbacks = AiExpertCallbackImpl

class AiExpertCallbackImpl(val inputView: InputView) : AiExpertCallback {
    val host: InputView
        get() = inputView

    override fun onTextChanged(text: String) {
        // A pending chip means the text renames that chip in the menu. With no pending chip, the
        // text is applied as chip text and set as the menu category.
        val cls = inputView.pendingChip
        if (cls != null) {
            inputView.menu?.putName(cls, text)
        } else {
            InputView.applyChipText(inputView, text)
            inputView.menu?.setCategory(text)
        }
    }

    override fun onToggle(enabled: Boolean) {
        InputView.toggleThinkMode(enabled, inputView)
        inputView.menu?.setThinkingEnabled(enabled)
    }

    override fun onSelect(index: Int) {
        InputView.onMenuDone(inputView, index)
    }

    override fun onIndex(index: Int) {
        InputView.onPromptCategoryChanged(inputView, index)
    }

    override fun onSubmit() {
        InputView.handleAiResponse(inputView)
    }

    override fun onClose() {
        inputView.closeAiExpert()
    }

    override fun onClear() {
        // Reaches the host through the view's registered callbacks, so the cast throws if those
        // callbacks are not an AiExpertCallbackImpl. The panel is shown before the VIP page opens.
        val callbacks = inputView.aiExpertCallbacks as AiExpertCallbacks
        callbacks.host.setPanelShown(true)
        callbacks.host.openPage(PanelPage.Vip, "")
    }
}
