/*
 * Pulls up to three distinct, trimmed choice strings out of a response payload. It tries
 * structured JSON arrays first and falls back to splitting plain text. The LinkedHashSet keeps
 * first-seen order and drops duplicates.
 */
package unnamed

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

object ChoiceParser {
    private const val MAX_CHOICES = 3

    @JvmStatic
    fun parseChoices(payload: JSONObject): List<String> {
        val choices = linkedSetOf<String>()
        addChoices(choices, payload.getJSONArray("choices"))
        addChoices(choices, payload.getJSONObject("data")?.getJSONArray("choices"))
        // Each stage returns as soon as it holds at least one choice, so later sources are read
        // only when earlier ones give nothing.
        if (choices.isNotEmpty()) return choices.toList()

        val content = payload.getString("content")?.trim().orEmpty()
        if (content.isEmpty()) return emptyList()
        // content may itself be a JSON object. Text that fails to parse gives null and falls
        // through to text splitting.
        content.jsonObjectOrNull()?.let { json ->
            addChoices(choices, json.getJSONArray("choices"))
            addChoices(choices, json.getJSONArray("results"))
            addChoices(
                choices,
                json.getJSONObject("data")?.getJSONArray("choices")
            )
        }
        if (choices.isNotEmpty()) return choices.toList()

        val paragraphs = content.split(Regex("\\n\\s*\\n+"))
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        val lines = content.lineSequence()
            .map(::cleanLine)
            .filter { it.isNotEmpty() }
            .toList()
        // Blank-line paragraphs win over single lines. For example, "a\n\nb" gives [a, b], "- x\n-
        // y" gives [x, y], and a single line yields the whole content.
        val splitChoices = when {
            paragraphs.size > 1 -> paragraphs
            lines.size > 1 -> lines
            else -> listOf(content)
        }
        splitChoices.forEach { choice ->
            if (choices.size < MAX_CHOICES) choices += choice
        }
        return choices.toList()
    }

    private fun addChoices(choices: LinkedHashSet<String>, array: JSONArray?) {
        // Null arrays are ignored, and filling stops once three choices are held, even partway
        // through an array. Null or blank entries are skipped.
        if (array == null || choices.size >= MAX_CHOICES) return
        for (i in 0 until array.size) {
            array.getString(i)?.trim()?.takeIf { it.isNotEmpty() }?.let(choices::add)
            if (choices.size == MAX_CHOICES) return
        }
    }

    private fun String.jsonObjectOrNull(): JSONObject? {
        return runCatching { JSONObject.parseObject(this) }.getOrNull()
    }

    private fun cleanLine(line: String): String {
        // Strips a leading bullet "-" or "*", or a number followed by ".", "、" or ")", e.g. "2)
        // foo" becomes "foo".
        return line.replace(Regex("^\\s*(?:[-*]|\\d+[.、)])\\s*"), "").trim()
    }

}
