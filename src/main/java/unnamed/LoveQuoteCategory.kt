/*
 * Immutable quote category whose equality covers all four properties, locked included. hashCode
 * folds title, emoji, section and locked in that order with multiplier 31, which matches equals,
 * so equal categories produce equal hashes and share a hash bucket.
 */
package unnamed

class LoveQuoteCategory(val locked: Boolean, val title: String, val emoji: String, val section: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoveQuoteCategory) return false
        if (title != other.title) return false
        if (emoji != other.emoji) return false
        if (section != other.section) return false
        return locked == other.locked
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = result * 31 + emoji.hashCode()
        result = result * 31 + section.hashCode()
        return result * 31 + locked.hashCode()
    }

    override fun toString(): String =
        "LoveQuoteCategory(title=$title, emoji=$emoji, section=$section, locked=$locked)"
}
