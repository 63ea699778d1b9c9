/*
 * Data holder that pairs an editor identity and start hint with text, prefix and suffix.
 */
package unnamed

data class EditorTextAnchor(
    val identity: EditorIdentity,
    val startHint: Int,
    val text: String,
    val prefix: String,
    val suffix: String,
)
