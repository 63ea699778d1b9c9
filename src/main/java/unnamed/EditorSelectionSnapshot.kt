/*
 * Records a selection range together with the text anchor it belongs to.
 */
package unnamed

data class EditorSelectionSnapshot(
    val anchor: EditorTextAnchor,
    val selectionStart: Int,
    val selectionEnd: Int,
) {
    val anchorText: String
        get() = anchor.text
}
