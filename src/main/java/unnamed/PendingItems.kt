/*
 * Holds press events keyed by pointer id in insertion order. drainValues returns them in that
 * order and empties the map, and removeById takes out one pointer's event or null.
 */
package unnamed

class PendingItems {
    val entries: LinkedHashMap<Int?, PressEvent?> = java.util.LinkedHashMap<Int?, PressEvent?>()

    fun size(): Int {
        return this.entries.size
    }

    val isEmpty: Boolean
        get() {
            return this.entries.isEmpty()
        }

    /**
     * 取出并清空所有待处理项
     */
    fun drainValues(): List<PressEvent?> {
        val list: List<PressEvent?> = this.entries.values.toList()
        this.entries.clear()
        return list
    }

    /**
     * 移除指定 pointer
     */
    fun removeById(id: Int): PressEvent? {
        return this.entries.remove(id)
    }
}
