/*
 * Takes and clears the stored action under a lock, then runs it outside the lock.
 */
package unnamed

class PendingActionRunner(val editorSession: () -> Unit) {
    var version = 0L
    var pendingAction: (() -> Unit)? = null
    val lock = Any()
    var scheduledAt = -1L

    fun runPending() {
        val action = synchronized(lock) {
            // Every call bumps version and resets scheduledAt, even when nothing is pending.
            version++
            scheduledAt = -1L
            val pending = pendingAction
            pendingAction = null
            pending
        }
        action?.invoke()
    }
}
