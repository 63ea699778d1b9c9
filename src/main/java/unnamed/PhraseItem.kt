/*
 * Holds a phrase list entry's id, type id, title and emoji, with value equality over all four
 * fields.
 */
package unnamed

class PhraseItem(val id: Int, val typeId: Int, val title: String, val emoji: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PhraseItem) return false
        if (id != other.id) return false
        if (typeId != other.typeId) return false
        if (title != other.title) return false
        if (emoji != other.emoji) return false
        return true
    }

    /**
     * Combines the same four fields as equals with multiplier 31, so equal items get equal hashes.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + typeId
        result = 31 * result + title.hashCode()
        result = 31 * result + emoji.hashCode()
        return result
    }

    /**
     * Prints under the name Item rather than PhraseItem.
     */
    override fun toString(): String {
        return "Item(id=$id, typeId=$typeId, title=$title, emoji=$emoji)"
    }
}
