/*
 * Sets the cancelled flag, then atomically takes the connection, so it is disconnected at most
 * once.
 */
package unnamed

import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class DownloadCanceller(
    private val cancelled: AtomicBoolean,
    private val connection: AtomicReference<HttpURLConnection?>
) {
    fun cancel() {
        cancelled.set(true)
        connection.getAndSet(null)?.disconnect()
    }
}
