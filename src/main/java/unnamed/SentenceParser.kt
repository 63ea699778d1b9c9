/*
 * Reads one speech-recognition JSON message into its text and an optional key. It returns null
 * when the text is blank or when parsing throws.
 */
package unnamed

import com.alibaba.fastjson.JSON

internal object SentenceParser {
    fun parse(raw: String): FunAsrSentence? = runCatching {
        val root = JSON.parseObject(raw) ?: return@runCatching null
        val payload = root.getJSONObject("payload") ?: root
        val output = payload.getJSONObject("output")
        val sentence = output?.getJSONObject("sentence") ?: payload.getJSONObject("sentence")
        // The sentence text is tried first, then payload "result", then payload "text". When
        // payload is missing, the root object stands in for it.
        val text = sentence?.getString("text") ?: payload.getString("result") ?: payload.getString("text").orEmpty()
        if (text.isBlank()) return@runCatching null
        val source = sentence ?: payload
        // The key comes from the first field present, for example "sentence_id:3"; it is null if
        // none of the three fields exists.
        val key = listOf("sentence_id", "index", "begin_time").firstNotNullOfOrNull { name ->
            source.get(name)?.let { "$name:$it" }
        }
        FunAsrSentence(text, key)
    }.getOrNull()
}
