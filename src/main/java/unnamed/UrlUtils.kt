/*
 * Turns loosely written URLs into absolute http(s) ones and builds endpoint URLs from a JSON
 * config. Every other method builds on normalizeUrl. resolveUrl falls back to joining a path onto
 * an origin from toOrigin, and buildUploadUrl applies this to the upload setting and strips
 * not_check parameters.
 */
package unnamed

import com.alibaba.fastjson.JSONObject
import java.net.URI

object UrlUtils {
    /**
     * These fallback keys are tried in this order when ai_domain gives no origin.
     */
    val urlKeys = listOf("key_ai_url","ai_url","huiliao_url","search_url","prologue_url")

    fun normalizeUrl(url: String): String? {
        val raw = url.trim()
        if (raw.isEmpty()) return null

        val candidate = when {
            raw.startsWith("//") -> "https:$raw"
            raw.startsWith("http://", ignoreCase = true) || raw.startsWith("https://", ignoreCase = true) -> raw
            raw.startsWith("/") -> return null
            raw.substringBefore('/').contains('.') -> "https://$raw"
            else -> return null
        }

        return runCatching {
            val uri = URI(candidate)
            val scheme = uri.scheme
            val host = uri.host
            // Parse errors become null through runCatching. A result also needs an http(s) scheme
            // and a non-blank host.
            if ((!scheme.equals("http", true) && !scheme.equals("https", true)) || host.isNullOrBlank()) {
                null
            } else {
                uri.toASCIIString()
            }
        }.getOrNull()
    }

    fun toOrigin(url: String): String? {
        val normalized = normalizeUrl(url) ?: return null
        return runCatching {
            val uri = URI(normalized)
            // Keeps only scheme, host and port; path, query and fragment are dropped.
            URI(uri.scheme, null, uri.host, uri.port, null, null, null)
                .toString()
                .trimEnd('/')
        }.getOrNull()
    }

    fun resolveUrl(obj: JSONObject, url: String, fallbackPath: String): String? {
        normalizeUrl(url)?.let { return it }

        val origin = toOrigin(obj.getString("ai_domain").orEmpty()) ?: urlKeys.firstNotNullOfOrNull { key ->
            toOrigin(obj.getString(key).orEmpty())
        } ?: return null

        // The path is the trimmed url, or fallbackPath when that is blank. Leading slashes are
        // removed so that a single slash joins it to the origin.
        val path = url.trim().ifBlank { fallbackPath }.trimStart('/')
        return normalizeUrl("$origin/$path")
    }

    fun buildUploadUrl(initData: JSONObject): String? {
        val uploadUrl = initData.getString("ai_expert_upload_url").orEmpty()
        val normalized = resolveUrl(initData, uploadUrl, "/Api/Upload/file") ?: return null

        return runCatching {
            val uri = URI(normalized)
            // Parameters named not_check in any case are removed, along with blank ones. An empty
            // query is dropped, and any failure returns the normalized URL unchanged.
            val query = uri.rawQuery.orEmpty()
                .split('&')
                .filter { it.isNotBlank() && !it.substringBefore('=').equals("not_check", true) }
                .joinToString("&")
                .ifBlank { null }
            // Joined from the raw (already escaped) parts, so that their escapes stay as they are.
            URI(uri.scheme + "://" + uri.rawAuthority + uri.rawPath.orEmpty() + query?.let { "?$it" }.orEmpty() +
                uri.rawFragment?.let { "#$it" }.orEmpty()).toASCIIString()
        }.getOrDefault(normalized)
    }
}
