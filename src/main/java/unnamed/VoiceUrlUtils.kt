/*
 * Checks voice websocket endpoints against a fixed allowlist and builds a voice token URL from a
 * JSON config object.
 */
package unnamed

import com.alibaba.fastjson.JSONObject

import java.net.URI

object VoiceUrlUtils {
    fun isValidVoiceWsUrl(raw: String): Boolean {
        // A malformed string returns false; only wss with no credentials, explicit port, query or
        // fragment, the exact path, and a listed host passes.
        val uri = runCatching { URI(raw) }.getOrNull() ?: return false
        // The host is lowercased for matching; the suffix check requires a subdomain label before
        // the region suffix.
        val host = uri.host.orEmpty().lowercase()
        return uri.scheme == "wss" &&
               uri.userInfo == null &&
               uri.port == -1 &&
               uri.query == null &&
               uri.fragment == null &&
               uri.path == "/api-ws/v1/inference" &&
               (
                host == "dashscope.aliyuncs.com" ||
                host.endsWith(".cn-beijing.maas.aliyuncs.com")
                )
    }

    /**
     * A missing voice_provider is treated as empty, so it is not system.
     */
    fun isSystemVoiceProvider(data: JSONObject): Boolean = data.getString("voice_provider").orEmpty() == "system"

    fun buildVoiceTokenUrl(data: JSONObject): String? {
        val rawVoiceTokenUrl = data.getString("voice_token_url").orEmpty().trim()
        val voiceTokenUrl = if (rawVoiceTokenUrl.isNotEmpty()) {
            rawVoiceTokenUrl
        } else {
            val aiDomain = data.getString("ai_domain").orEmpty().trim()
            if (aiDomain.isEmpty()) return null
            val domainUri = runCatching { URI(aiDomain) }.getOrNull() ?: return null
            // A domain without a scheme, such as "x.example", parses with a null host and yields
            // null.
            if (domainUri.host.isNullOrBlank()) return null
            URI(
                domainUri.scheme,
                null,
                domainUri.host,
                domainUri.port,
                "/Api/AiTool/voice_token",
                null,
                null
            ).toString()
        }
        val uri = runCatching { URI(voiceTokenUrl) }.getOrNull() ?: return null
        // Both supplied and derived URLs must be https, with a host and no credentials or
        // fragment; otherwise null is returned.
        if (uri.host.isNullOrBlank() || uri.userInfo != null || uri.fragment != null) return null
        if (uri.scheme != "https") return null
        return uri.toString()
    }
}
