/*
 * Bundles a shared cancellation flag with an atomically replaceable slot holding an optional HTTP
 * connection.
 */
package unnamed

import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class CancelHandle(
    val cancelled: AtomicBoolean,
    val connection: AtomicReference<HttpURLConnection?>,
)
