/*
 * Handles failure callbacks for one AI expert request, identified by sessionId, and writes an
 * error or notice into the owner's expert panel.
 */
package unnamed

class SpeechResultCallback(private val owner: InputView, private val sessionId: Long) :
    TalkCallback {
    override fun onFailure(message: String) {
        // Drops stale results: a callback for an earlier request, or one that arrives after expert
        // mode is off, changes nothing.
        if (!owner.aiExpertActive || sessionId != owner.requestCounter3) return
        owner.keyProcessor = null
        owner.activePanel?.showErrorMessage("语录生成失败，请重试")
        owner.updateComposerChrome()
    }

    override fun onErrorCode(code: Int, message: String) {
        if (!InputView.isAiExpertEnabled(owner) || sessionId != InputView.getDraftVersion(owner)) return
        InputView.clearPendingFetch(owner)
        // Codes 519 and 522 get their own messages; any other code shows a generic error that
        // includes the code.
        when (code) {
            519 -> { // 未登录
                InputView.getExpertPanel(owner)?.showErrorMessage("登录已失效，请打开App重新登录")
            }

            522 -> { // 今日体验次数已用完
                InputView.getExpertPanel(owner)?.showAssistantMessage("今日体验次数已用完，开通会员可继续使用")
            }

            else -> {
                InputView.getExpertPanel(owner)?.showErrorMessage("语录生成失败(${code})，请重试")
            }
        }
        InputView.onDelayedHide(owner)
    }
}
