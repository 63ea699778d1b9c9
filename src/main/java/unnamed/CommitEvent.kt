package unnamed

/**
 * Pairs committed text with a sequence number; equality compares both.
 */
data class CommitEvent(val sequence: Long, val text: String)
