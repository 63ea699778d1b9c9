/*
 * Fetches up to four English spelling suggestions for one word from the platform spell checker and
 * hands them to a callback on the main thread. The session is opened on the first request and kept
 * until release. Each request is tagged with a new sequence number, and only the latest one is
 * kept pending. A reply whose sequence is no longer pending is dropped.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.textservice.SentenceSuggestionsInfo
import android.view.textservice.SpellCheckerSession
import android.view.textservice.SuggestionsInfo
import android.view.textservice.TextInfo
import android.view.textservice.TextServicesManager
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

class SpellSuggester(context: Context) : SpellCheckerSession.SpellCheckerSessionListener {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val textServicesManager = context.getSystemService(TextServicesManager::class.java)
    private val sequenceCounter = AtomicInteger(1)
    /**
     * Access is synchronized because the listener callbacks can arrive on a thread other than the
     * caller's.
     */
    private val pendingRequests = LinkedHashMap<Int, SuggestionRequest>()
    private var session: SpellCheckerSession? = null

    fun requestSuggestions(snapshot: EditorWordSnapshot, callback: (EditorWordSnapshot, List<String>) -> Unit) {
        // If no session can be made, because the manager is null or the call throws, the request
        // is dropped; session stays null, so the next request tries again.
        val activeSession = session ?: runCatching {
            textServicesManager?.newSpellCheckerSession(null, Locale.ENGLISH, this, true)
        }.getOrNull().also {
            session = it
        } ?: return
        val sequence = sequenceCounter.getAndIncrement()
        // 只保留最新一次请求
        synchronized(pendingRequests) {
            pendingRequests.clear()
            pendingRequests[sequence] = SuggestionRequest(snapshot, callback)
        }
        runCatching {
            // The sequence passed in TextInfo is what onGetSuggestions uses to find the pending
            // request. A failed call is ignored, and its entry waits until the next request or
            // release.
            activeSession.getSuggestions(TextInfo(snapshot.word, 1280656203, sequence), 4)
        }
    }

    /**
     * Pending requests are cleared before closing, so late replies find nothing. A later request
     * opens a new session.
     */
    fun release() {
        clearPending()
        session?.close()
        session = null
    }

    private fun clearPending() {
        synchronized(pendingRequests) {
            pendingRequests.clear()
        }
    }

    override fun onGetSuggestions(results: Array<out SuggestionsInfo>?) {
        for (result in results.orEmpty()) {
            // remove hands each request out at most once, and results for superseded sequences are
            // skipped.
            val request = synchronized(pendingRequests) { pendingRequests.remove(result.sequence) } ?: continue
            val suggestions = buildList {
                // Blanks and case-insensitive echoes of the word are dropped. For "teh" with
                // ["the", "Teh", "the"], the result is ["the"].
                for (index in 0 until minOf(result.suggestionsCount, 4)) {
                    val value = result.getSuggestionAt(index)?.trim()?.toString().orEmpty()
                    if (value.isNotEmpty() && !value.equals(request.snapshot.word, ignoreCase = true)) {
                        add(value)
                    }
                }
            }.distinct()
            // Delivery is posted to the main looper, so callbacks always run on the main thread.
            mainHandler.post { deliverSuggestions(request, suggestions) }
        }
    }

    override fun onGetSentenceSuggestions(results: Array<out SentenceSuggestionsInfo>?) {}

    private fun deliverSuggestions(request: SuggestionRequest, suggestions: List<String>) {
        request.callback(request.snapshot, suggestions)
    }
}
