package unnamed

/** One Rime candidate: the comment (its spelling) and the text. */
data class FullCandidate(val comment: String, val text: String)

/** A spelling that the prefix column offers for the start of the input, e.g. "ni'hao". */
typealias SchemaPrefix = String
