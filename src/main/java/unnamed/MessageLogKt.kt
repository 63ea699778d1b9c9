package unnamed

// These log entry points are no-ops; the messages are discarded.
fun logDebug(message: String) {
}

/**
 * Callers still build their message strings even though nothing is kept.
 */
fun logInfo(message: String) {
}

fun logWarning(message: String) {
}
