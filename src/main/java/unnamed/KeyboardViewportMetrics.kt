/*
 * Holds the viewport size and render mode, with width and height clamped to at least 1 pixel.
 */
package unnamed

data class KeyboardViewportMetrics(
    val widthPx: Int,
    val heightPx: Int,
    val renderMode: LayoutMode,
) {
    val safeWidthPx: Int = widthPx.coerceAtLeast(1)
    val safeHeightPx: Int = heightPx.coerceAtLeast(1)

    val isAiRightPane: Boolean
        get() = renderMode == LayoutMode.AI_RIGHT_PANE
}
