/*
 * Runs one translation attempt for a session, stopping when the view can no longer generate or the
 * session is stale, and reposting itself every 80 ms while input is still composing. It then
 * resolves the text locally, from the memory cache, or by an asynchronous request whose handler
 * carries the session and request ids.
 */
package unnamed

import com.luck.inputcore.core.Kernel
import com.solravex.imemodule.application.ImeSdkApplication
import java.util.UUID

class TranslateRunnable(
        private val view: InputView,
        private val sessionId: Long,
        private val text: String,
        private val bypassMemoryCache: Boolean
) : Runnable {
    override fun run() {
        if (!view.canGenerate || !view.revisionCounter.isCurrent(sessionId)) {
            return
        }
        // Retry later while the user is still composing input
        if (Kernel.hasComposingInput) {
            view.postDelayed(this, 80L)
            return
        }
        val requestToken = view.activeRequestToken
        // Checked again after reading the token, since generation state or session may have
        // changed in between.
        if (!view.canGenerate || !view.revisionCounter.isCurrent(sessionId)) {
            return
        }

        val initData = ImeSdkApplication.getInitData()
        val token = initData.getString("token")
        if (token.isNullOrBlank()) {
            view.clearText("login_required")
            view.aiEditorView?.showLoginPrompt()
            return
        }
        // Han-only text is applied unchanged with source local, skipping any request.
        if (TextLanguageUtils.isHanOnlyFor(text, requestToken)) {
            view.applyTranslation(sessionId, text, requestToken, text, "local")
            return
        }

        if (!bypassMemoryCache) {
            val memoryValue = view.candidateSource.get(text, requestToken)
            if (memoryValue != null) {
                view.applyTranslation(sessionId, text, requestToken, memoryValue, "memory")
                return
            }
        }

        view.aiEditorView?.showMessage("正在翻译…", null, null)

        // The id is a random UUID with hyphens removed, 32 hex characters.
        val requestId = UUID.randomUUID().toString().replace("-", "")
        view.pendingRequestHolder = view.cacheHolder.requestTranslation(requestId, text, requestToken, TranslationResponseHandler(view, sessionId, requestToken, requestId, text))
    }
}
