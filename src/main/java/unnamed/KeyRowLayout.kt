package unnamed

import java.util.LinkedList

/**
 * Rows of keys of a keyboard layout.
 */
internal class KeyRowLayout(
    @JvmField val mKeyRows: LinkedList<List<KeyItem>>,
    val width: Int,
    val height: Int
) {
    /**
     * Scans rows in order and returns the first key with the code, or null.
     */
    fun findKeyByCode(code: Int): KeyItem? {
        for (rows in mKeyRows) {
            for (key in rows) {
                if (key.code == code) {
                    return key
                }
            }
        }
        return null
    }

    fun findKeyAt(x: Int, y: Int): KeyItem? {
        for (rows in mKeyRows) {
            for (key in rows) {
                // spanX and spanY are compared as exclusive right and bottom edges, not as sizes;
                // the first matching key wins.
                if (x >= key.gridColumn && y >= key.gridRow && x < key.spanX && y < key.spanY) {
                    return key
                }
            }
        }
        return null
    }
}
