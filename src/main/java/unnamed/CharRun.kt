/*
 * Builds a text run from its first char, tracking bounds and a cursor.
 */
package unnamed

class CharRun(firstChar: Char, val start: Long, val end: Long) {

    val builder = StringBuilder().append(firstChar)

    var cursor = start

    fun getLength() = builder.length
    fun getText() = builder.toString()
}
