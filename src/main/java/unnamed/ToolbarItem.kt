package unnamed

/**
 * 工具栏的一项：功能名（MenuMode 的名称）。
 */
data class ToolbarItem(val modeName: String)
