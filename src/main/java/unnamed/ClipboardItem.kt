package unnamed

/**
 * Clipboard entry value; data-class equality and copy cover all seven fields.
 */
data class ClipboardItem(
    val key: String,
    val sourceId: Long,
    val kind: ItemType,
    val content: String,
    val title: String,
    val metadata: String,
    val pinned: Boolean
)
