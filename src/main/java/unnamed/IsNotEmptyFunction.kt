/*
 * Returns true when the string has at least one character, so whitespace-only strings also count
 * as non-empty.
 */
package unnamed

object IsNotEmptyFunction : Function1<String, Boolean> {
    override fun invoke(p0: String): Boolean {
        return p0.length > 0
    }
}
