/*
 * Stateless helpers for network code: a lowercase hex MD5 of a UTF-8 string, checking a
 * topic/phrase JSON body into a TalkCatalog wrapped in a Result, best-effort reading of an HTTP
 * error stream, and choosing a service URL that must pass ConnectionFactory.isValidUrl. None of
 * them keeps state, so they can be called in any order.
 */
package unnamed

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import java.net.HttpURLConnection
import java.security.MessageDigest

/**
 * Small stateless helpers: MD5 hex digesting, topic config parsing,
 * service URL resolution and error-body reading.
 */
internal object ApiHelper {

    /** MD5 hex digest of [input]. */
    fun md5Hex(input: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(input.toByteArray(Charsets.UTF_8))
        // Each digest byte becomes two lowercase hex digits, with negative bytes read as unsigned:
        // 0x0a gives "0a" and -1 gives "ff". The 16-byte MD5 therefore always yields 32
        // characters.
        return digest.joinToString("") { "%02x".format(it) }
    }

    /** Parses the topic/phrase catalogue JSON into a [TalkCatalog]. */
    fun parseTopicConfig(body: String?): Result<TalkCatalog> = runCatching {
        // runCatching turns every throw into Result.failure, including fastjson parse errors and
        // the checks for a missing data, type_list or item field.
        if (body.isNullOrBlank()) throw IllegalArgumentException("话术配置为空")
        val root = JSON.parseObject(body)
        val data = root.getJSONObject("data") ?: throw IllegalStateException("话术配置缺少 data")
        val typeList = data.getJSONArray("type_list") ?: throw IllegalStateException("话术配置缺少 type_list")
        val item = data.getJSONArray("item") ?: throw IllegalStateException("话术配置缺少 item")

        // A topic is dropped if its id is not positive, its trimmed title is blank or equals the
        // literal "全部", or its id was already taken. When ids repeat, the first valid topic wins.
        val topics = buildList {
            val seenTopicIds = mutableSetOf<Int>()
            for (i in 0 until typeList.size) {
                val topic = typeList.getJSONObject(i) ?: continue
                val id = topic.getIntValue("id")
                val name = topic.getString("title").orEmpty().trim()
                // seenTopicIds.add comes last in the && chain. A rejected entry therefore never
                // reserves its id, and a later valid entry with the same id is still kept.
                if (id > 0 && name.isNotBlank() && name != "全部" && seenTopicIds.add(id)) {
                    add(Category(id = id, name = name))
                }
            }
        }
        // An entry needs a positive id and type_id and a non-blank title, and a missing emoji
        // becomes "". type_id is not checked against the kept topics, so an entry may point at a
        // topic that was dropped.
        val entries = buildList {
            val seenEntryIds = mutableSetOf<Int>()
            for (i in 0 until item.size) {
                val entry = item.getJSONObject(i) ?: continue
                val id = entry.getIntValue("id")
                val topicId = entry.getIntValue("type_id")
                val title = entry.getString("title").orEmpty().trim()
                if (id > 0 && topicId > 0 && title.isNotBlank() && seenEntryIds.add(id)) {
                    add(
                        PhraseItem(
                            id = id,
                            topicId = topicId,
                            title = title,
                            emoji = entry.getString("emoji").orEmpty(),
                        ),
                    )
                }
            }
        }
        // Only an empty topic list fails. An empty entry list still yields a catalog.
        if (topics.isEmpty()) throw IllegalArgumentException("话术配置没有有效分类")
        TalkCatalog(topics = topics, entries = entries)
    }

    /**
     * Returns "" when there is no error stream or reading it throws. use closes the reader either
     * way.
     */
    fun readErrorBody(connection: HttpURLConnection): String = runCatching {
        connection.errorStream?.bufferedReader()?.use { it.readText() }
    }.getOrNull().orEmpty()

    /**
     * Resolves a service URL: prefers the value under [explicitKey] in [initData],
     * otherwise derives it from `ai_domain` + [path]. Returns null when no valid
     * URL can be derived.
     */
    fun resolveUrl(initData: JSONObject, explicitKey: String, path: String): String? {
        val explicit = initData.getString(explicitKey).orEmpty().trim()
            .takeIf { it.isNotEmpty() }
        // A non-empty explicit value is final: if it is invalid, the result is null and ai_domain
        // is not tried.
        if (explicit != null) return explicit.takeIf(ConnectionFactory::isValidUrl)
        val aiDomain = initData.getString("ai_domain").orEmpty().trim()
        if (aiDomain.isEmpty()) return null
        return (aiDomain.trimEnd('/') + path)
            .takeIf(ConnectionFactory::isValidUrl)
    }
}
