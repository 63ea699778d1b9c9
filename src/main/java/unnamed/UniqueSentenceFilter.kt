/*
 * Accepts sentences without an id every time, and accepts each id only the first time it is seen.
 */
package unnamed

class UniqueSentenceFilter {
    private val seen = LinkedHashSet<String>()

    fun tryAdd(sentence: FunAsrSentence): Boolean {
        val id = sentence.id ?: return true
        return seen.add(id)
    }
}
