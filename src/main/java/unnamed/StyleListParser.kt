/*
 * Turns a JSON array of style objects into Persona values in array order.
 */
package unnamed

import com.alibaba.fastjson.JSONArray

object StyleListParser {
    fun parseStyles(array: JSONArray?): List<Persona> {
        // A null array gives an empty list.
        if (array == null) return emptyList()
        // LinkedHashMap keeps first-seen order.
        val styles = LinkedHashMap<Any, Persona>()
        for (index in 0 until array.size) {
            // Null items and items whose title is blank after trimming are skipped.
            val item = array.getJSONObject(index) ?: continue
            val title = item.getString("title").orEmpty().trim()
            if (title.isEmpty()) continue
            val style = Persona(
                styleId = item.getIntValue("style_id"),
                customId = item.getIntValue("custom_id"),
                title = title,
                emoji = item.getString("emoji").orEmpty()
            )
            // Items with a repeated key are dropped, and the first one is kept.
            styles.putIfAbsent(style.key, style)
        }
        return styles.values.toList()
    }
}
