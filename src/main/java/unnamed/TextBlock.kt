/*
 * A piece of text tagged with a BlockKind and an optional prefix.
 */
package unnamed

data class Block(
    val kind: BlockKind,
    val content: String,
    val prefix: String = ""
)
