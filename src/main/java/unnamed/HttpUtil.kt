package unnamed

import java.net.HttpURLConnection
import java.net.URL

/** Opens the HTTP(S) connections of the keyboard's server requests. */
object HttpUtil {
    @JvmStatic
    fun openConnection(url: String): HttpURLConnection = URL(url).openConnection() as HttpURLConnection
}
