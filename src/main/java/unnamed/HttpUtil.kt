package unnamed

import com.alibaba.fastjson.JSONObject
import java.net.HttpURLConnection
import java.security.MessageDigest
import java.net.URI
import java.net.URL

/** Opens the connections of the server requests; each caller sets the method, headers and timeouts. */
object HttpUtil {
    @JvmStatic
    fun openConnection(url: String): HttpURLConnection = URL(url).openConnection() as HttpURLConnection

    /** Signs an AI request as the server checks it: token, time (seconds), key = md5(time + salt), app. */
    @JvmStatic
    fun signRequest(conn: HttpURLConnection, initData: JSONObject) {
        val time = (System.currentTimeMillis() / 1000).toString()
        conn.setRequestProperty("token", initData.getString("token") ?: "")
        conn.setRequestProperty("time", time)
        val key = MessageDigest.getInstance("MD5").digest((time + (initData.getString("salt") ?: "")).toByteArray(Charsets.UTF_8))
        conn.setRequestProperty("key", key.joinToString("") { "%02x".format(it) })
        conn.setRequestProperty("app", "keyboard")
    }

    /** An absolute http or https URL with a host. */
    @JvmStatic
    fun isValidUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        val uri = runCatching { URI(url.trim()) }.getOrNull() ?: return false
        val scheme = uri.scheme?.lowercase()
        return (scheme == "http" || scheme == "https") && !uri.host.isNullOrEmpty()
    }
}
