/*
 * Returns the shared prefix length of active and selected's lowercase letters, or null when
 * neither prefixes the other.
 */
package unnamed

object PrefixMatcher {

    fun commonPrefixLength(active: String, selected: String): Int? {
        val letters = selected.filter { it in 'a'..'z' }
        if (letters.isEmpty()) return null
        return when {
            active.startsWith(letters) -> letters.length
            letters.startsWith(active) -> active.length
            else -> null
        }
    }
}
