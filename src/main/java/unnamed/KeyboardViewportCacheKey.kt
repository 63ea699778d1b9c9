/*
 * Keys a cached keyboard viewport by layout, pixel size and mode.
 */
package unnamed

data class KeyboardViewportCacheKey(
    val layout: Int,
    val widthPx: Int,
    val heightPx: Int,
    val renderMode: LayoutMode
)
