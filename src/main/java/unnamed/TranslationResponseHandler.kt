/*
 * Forwards the callbacks for one translation request to the InputView, but only while that request
 * is still the session's current one. A result must match the active request id and target
 * language, plus its own request key and language code. A matching result clears
 * pendingRequestHolder, caches the text under the source text and target language, then applies
 * it. Blank text and failures go to handleTranslationFailure, and HTTP and server errors go to
 * onRequestError.
 */
package unnamed

class TranslationResponseHandler(
    private val session: InputView,
    private val requestId: Long,
    private val targetLanguage: Language,
    private val requestKey: String,
    private val sourceText: String,
) : TranslateListener {
    override fun onResult(result: TranslationResult) {
        if (!session.matchesActiveRequest(requestId, targetLanguage) ||
            result.requestId != requestKey ||
            result.targetLanguage != targetLanguage.code
        ) {
            return
        }
        session.pendingRequestHolder = null
        val text = result.translatedText
        if (text.isBlank()) {
            session.handleTranslationFailure(requestId)
            return
        }
        // The cache write holds the candidateSource lock, so it cannot interleave with other code
        // that locks the same object.
        synchronized(session.candidateSource) {
            session.candidateSource.cache.put(CacheHolder.buildKey(sourceText, targetLanguage), text)
        }
        session.applyTranslation(requestId, sourceText, targetLanguage, text, result.provider)
    }

    override fun onFailure(message: String) {
        // Unlike the other callbacks, this checks only that the request id is still active, not
        // the target language.
        if (session.isRequestActive(requestId)) {
            session.pendingRequestHolder = null
            session.handleTranslationFailure(requestId)
        }
    }

    override fun onHttpError(code: Int, message: String) {
        if (session.matchesActiveRequest(requestId, targetLanguage)) {
            session.pendingRequestHolder = null
            session.onRequestError(requestId, code, message)
        }
    }

    override fun onServerError(code: Int, message: String) {
        if (session.matchesActiveRequest(requestId, targetLanguage)) {
            session.pendingRequestHolder = null
            session.onRequestError(requestId, code, message)
        }
    }
}
