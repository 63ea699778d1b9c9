/*
 * Holds a request to edit the clipboard item with this itemId, together with the menu mode and
 * query to return to.
 */
package unnamed

internal data class ClipboardEditAction(
    val itemId: Long,
    override val returnMode: MenuMode,
    override val returnQuery: String
) : ClipboardEditSpec
