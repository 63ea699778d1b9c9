package unnamed

/**
 * Immutable token carrying a name.
 */
class TextToken(val name: String) : ShortCodeBase(6)
