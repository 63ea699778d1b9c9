package unnamed

import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * The handle AiStreamClient.streamChat returns: cancel() marks the request cancelled, so that no
 * callback runs any more, and disconnects the connection while it is being read.
 */
class CancellableConnection(
    private val cancelled: AtomicBoolean,
    private val connectionRef: AtomicReference<HttpURLConnection?>
) {
    val isCancelled: Boolean
        get() = cancelled.get()

    fun cancel() {
        cancelled.set(true)
        connectionRef.getAndSet(null)?.disconnect()
    }
}
