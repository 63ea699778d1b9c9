/*
 * Turns a JSON array from a server into a list of Persona values with no repeated key, and picks a
 * random set of up to five of them. Parsing keeps the first entry seen for each key. Sampling
 * prefers styles whose keys are not excluded and falls back to excluded ones only to reach five.
 */
package unnamed

import com.alibaba.fastjson.JSONArray
import kotlin.random.Random

object ChatStyles {
    // 随机选出最多 5 个未排除的风格，不足时用其余风格补齐
    fun sampleExcluding(all: List<Persona>, excluded: Set<Any>): List<Persona> {
        val random = Random.Default
        if (all.isEmpty()) return emptyList()
        // The fill is drawn from this whole list, so excluded styles can return. With 7 unique
        // styles and 5 excluded, 2 are candidates and 3 come from the rest, giving 5 in all. At
        // most min(5, unique count) are returned.
        val uniqueSource = all.distinctBy { it.key }
        val candidates = uniqueSource.filterNot { it.key in excluded }
        val selected = candidates.shuffled(random).take(5).toMutableList()
        if (selected.size < 5) {
            val selectedKeys = selected.mapTo(hashSetOf()) { it.key }
            val fill = uniqueSource
                .filterNot { it.key in selectedKeys }
                .shuffled(random)
                .take(5 - selected.size)
            selected.addAll(fill)
        }
        return selected
    }

    fun parseStyles(array: JSONArray?): List<Persona> {
        val styles = linkedMapOf<Any, Persona>()
        if (array == null) return emptyList()
        for (i in 0 until array.size) {
            val item = array.getJSONObject(i) ?: continue
            val styleId = item.getIntValue("style_id")
            val customId = item.getIntValue("custom_id")
            // fastjson's getIntValue yields 0 for a missing field, so an entry with neither id is
            // skipped.
            if (styleId <= 0 && customId <= 0) continue
            val title = item.getString("title").orEmpty().ifBlank { "聊天风格" }
            val emoji = item.getString("emoji").orEmpty()
            val style = Persona(styleId, customId, title, emoji)
            // The linked map keeps array order, and putIfAbsent keeps the first of any duplicate
            // keys.
            styles.putIfAbsent(style.key, style)
        }
        return styles.values.toList()
    }
}
