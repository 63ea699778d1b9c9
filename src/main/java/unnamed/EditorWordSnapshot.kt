/*
 * Holds a word together with the EditorTextAnchor it belongs to.
 */
package unnamed

data class EditorWordSnapshot(
    val anchor: EditorTextAnchor,
    val word: String,
)
