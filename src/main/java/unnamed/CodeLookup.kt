/*
 * Looks up a FeedbackLevel by code; the first match in levels wins, otherwise the fallback is
 * returned.
 */
package unnamed

object CodeLookup {
    fun findOrDefault(code: Int, fallback: FeedbackLevel): FeedbackLevel =
        FeedbackLevel.levels.firstOrNull { it.code == code } ?: fallback
}
