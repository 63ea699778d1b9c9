package unnamed

import java.util.LinkedList

/**
 * Rows of keys of a keyboard layout.
 */
class KeyRowLayout(
    @JvmField val keyRows: LinkedList<List<KeyItem>>,
    val width: Int,
    val height: Int
) {
    /**
     * Scans rows in order and returns the first key with the code, or null.
     */
    fun findKeyByCode(code: Int): KeyItem? {
        for (rows in keyRows) {
            for (key in rows) {
                if (key.code == code) {
                    return key
                }
            }
        }
        return null
    }

    fun findKeyAt(x: Int, y: Int): KeyItem? {
        for (rows in keyRows) {
            for (key in rows) {
                // computeLayout stores the pixel edges as left spanX, right spanY, top gridRow and
                // bottom gridColumn; right and bottom are exclusive and the first matching key wins.
                if (x >= key.spanX && y >= key.gridRow && x < key.spanY && y < key.gridColumn) {
                    return key
                }
            }
        }
        return null
    }
}
