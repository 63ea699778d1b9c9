package unnamed

/** A streamed text that no longer extends what was emitted: the emitted text is replaced whole. */
data class ReplaceEdit(
    val oldText: String, val resultingText: String
) : LabelSource() {
    override fun getLabel(): String = resultingText
}

/** StreamingTextState's name for the edit it releases next (an AppendEdit or a ReplaceEdit). */
typealias ImageDeleteEdit = LabelSource
