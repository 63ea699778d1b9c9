package unnamed

import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

/** Opens the connections of the server requests; each caller sets the method, headers and timeouts. */
object HttpUtil {
    @JvmStatic
    fun openConnection(url: String): HttpURLConnection = URL(url).openConnection() as HttpURLConnection

    /** An absolute http or https URL with a host. */
    @JvmStatic
    fun isValidUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        val uri = runCatching { URI(url.trim()) }.getOrNull() ?: return false
        val scheme = uri.scheme?.lowercase()
        return (scheme == "http" || scheme == "https") && !uri.host.isNullOrEmpty()
    }
}
