/*
 * Cancels an in-flight request by setting its shared flag and disconnecting its connection.
 */
package unnamed

import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class CancellableRequest(
    val requestId: Long,
    val cancelled: AtomicBoolean,
    val connection: AtomicReference<HttpURLConnection?>
) {
    fun cancel() {
        logDebug("client.cancel id=$requestId connected=${connection.get() != null}")
        cancelled.set(true)
        // getAndSet detaches the connection atomically, so two concurrent cancel calls cannot both
        // disconnect it.
        connection.getAndSet(null)?.disconnect()
    }
}
