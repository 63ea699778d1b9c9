package unnamed

/**
 * What TranslationClient reports of one request, on the main looper: the server's translation, a
 * failure to connect, an HTTP error status, or an answer whose code is not 0.
 */
interface TranslateListener {
    fun onResult(result: TranslationResult)
    fun onFailure(message: String)
    fun onHttpError(code: Int, message: String)
    fun onServerError(code: Int, message: String)
}
