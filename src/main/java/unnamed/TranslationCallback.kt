/*
 * Delivers one translation request's outcome to the view, or drops it when the session no longer
 * accepts this generation. Each delivered outcome clears activeRequest; only onResult also checks
 * requestId and stores the text in lastTranslation.
 */
package unnamed

class TranslationCallback(
    private val session: TranslationSessionController,
    private val generation: Long,
    private val requestId: String,
    private val view: TranslationResultView,
) : TranslateListener {
    override fun onResult(result: TranslationResult) {
        // A stale result, from an older generation or another request, leaves session state
        // untouched.
        if (!session.canDeliver(generation) || result.requestId != requestId) return
        session.activeRequest = null
        session.lastTranslation = result.translatedText
        // Blank text still overwrites lastTranslation, but shows a fixed message instead of the
        // result.
        if (session.lastTranslation.isBlank()) {
            view.renderMessage("没有收到有效译文", autoHide = false)
        } else {
            view.renderResult(session.lastTranslation)
        }
    }
    override fun onNetworkError(message: String) {
        if (!session.canDeliver(generation)) return
        session.activeRequest = null
        view.renderMessage("网络连接失败，请重试", autoHide = false)
    }
    override fun onTranslateError(errcode: Int, message: String) {
        if (!session.canDeliver(generation)) return
        session.activeRequest = null
        view.renderMessage(message.takeIf(String::isNotBlank) ?: "翻译失败，请重试", autoHide = false)
    }
    override fun onLoginError(errCode: Int, message: String) {
        if (!session.canDeliver(generation)) return
        session.activeRequest = null
        // errCode 519 selects its own fixed message; any other code shows the generic failure
        // text.
        view.renderMessage(
            if (errCode == 519) "登录已失效，请打开App重新登录" else "翻译失败，请重试",
            autoHide = false,
        )
    }
}
