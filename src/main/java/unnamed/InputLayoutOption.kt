/*
 * Data holder for a layout id, title and icon resource ints, and a menu mode.
 */
package unnamed

data class InputLayoutOption(
    val id: InputLayoutId,
    val titleRes: Int,
    val iconRes: Int,
    val menuMode: MenuMode,
)
