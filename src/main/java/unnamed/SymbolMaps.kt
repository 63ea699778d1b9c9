package unnamed

// Placeholder: Keyboard behaviour: number and text-edit keyboards, side symbol columns, long-press popups, repeat, swipes, sound and vibration, undo and redo
object SymbolMaps {
    val labelMap: Map<String, Array<String>> = emptyMap()
    val labelSmallMap: Map<String, Array<String>> = emptyMap()
}
