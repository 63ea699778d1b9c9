/*
 * Record of one text edit with its position, its before and after text, and the text around it.
 */
package unnamed

data class EditorOperation(
    val identity: EditorIdentity,
    val start: Int,
    val beforeText: String,
    val afterText: String,
    val prefix: String,
    val suffix: String,
    val label: String,
    val groupId: String?,
    val createdAt: Long,
) {
    /**
     * Replaces only afterText, suffix and createdAt, and carries every other field over.
     */
    fun copyWith(afterText: String, suffix: String, createdAt: Long): EditorOperation {
        return EditorOperation(identity, start, beforeText, afterText, prefix, suffix, label, groupId, createdAt)
    }
}
