/*
 * Moves one edge of a crop rectangle to follow a drag. When built for a handle, it records in
 * touchOffset the gap between the touch point and that handle's edge or centre. Each adjust method
 * then damps movement past the image edge and lowers touchOffset to match, snaps to the bounds,
 * clamps to the size limits and, for a positive aspect ratio, limits the edge so the derived other
 * side fits the bounds. touchOffset is the only field that changes.
 */
package unnamed

import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.max
import kotlin.math.min

internal class CropWindowAdjuster(
    val type: CropHandle,
    cropWindowHandler: CropBounds,
    touchX: Float,
    touchY: Float,
) {
    /**
     * These limits are read once from the handler. The adjust methods use them as the window's
     * minimum and maximum width and height.
     */
    private val minWidth: Float = cropWindowHandler.minLeftLimit
    private val minHeight: Float = cropWindowHandler.minTopLimit
    private val maxWidth: Float = cropWindowHandler.maxRightLimit
    private val maxHeight: Float = cropWindowHandler.maxBottomLimit

    /**
     * Holds the per-axis gap from the touch point to the dragged edge. It is set in init and
     * lowered by the adjust methods when an edge is damped.
     */
    val touchOffset = PointF(0f, 0f)

    init {
        calculateOffset(cropWindowHandler.bounds, touchX, touchY)
    }

    /**
     * The offset is the edge minus the touch, so a right edge at 500 touched at 480 gives x = 20.
     * Side handles leave their unmoved axis at 0.
     */
    private fun calculateOffset(rect: RectF, touchX: Float, touchY: Float) {
        val offsetX: Float
        val offsetY: Float
        when (type) {
            CropHandle.TOP_LEFT -> {
                offsetX = rect.left - touchX
                offsetY = rect.top - touchY
            }

            CropHandle.TOP_RIGHT -> {
                offsetX = rect.right - touchX
                offsetY = rect.top - touchY
            }

            CropHandle.BOTTOM_LEFT -> {
                offsetX = rect.left - touchX
                offsetY = rect.bottom - touchY
            }

            CropHandle.BOTTOM_RIGHT -> {
                offsetX = rect.right - touchX
                offsetY = rect.bottom - touchY
            }

            CropHandle.LEFT -> {
                offsetX = rect.left - touchX
                offsetY = 0f
            }

            CropHandle.TOP -> {
                offsetX = 0f
                offsetY = rect.top - touchY
            }

            CropHandle.RIGHT -> {
                offsetX = rect.right - touchX
                offsetY = 0f
            }

            CropHandle.BOTTOM -> {
                offsetX = 0f
                offsetY = rect.bottom - touchY
            }

            CropHandle.CENTER -> {
                offsetX = rect.centerX() - touchX
                offsetY = rect.centerY() - touchY
            }
        }
        touchOffset.x = offsetX
        touchOffset.y = offsetY
    }

    /**
     * Sets only modified.right. The steps run in order: damp, snap, clamp the width, snap again,
     * then apply the aspect limits. Later steps override earlier ones.
     */
    fun adjustRight(
        modified: RectF,
        touchX: Float,
        bounds: RectF,
        imageRight: Int,
        snapRadius: Float,
        aspectRatio: Float,
        checkTop: Boolean,
        checkBottom: Boolean
    ) {
        var right = touchX
        // For example, with imageRight 1000, a touchX of 1105 becomes a right of 1100, and
        // touchOffset.x drops by about 90.9.
        if (right > imageRight) {
            right = (right - imageRight) / 1.05f + imageRight
            touchOffset.x -= (right - imageRight) / 1.1f
        }
        // Beyond the bounds, half of the remaining excess also comes off the offset.
        if (right > bounds.right) {
            touchOffset.x -= (right - bounds.right) / 2f
        }
        // The difference is negative past bounds.right, so with bounds.right 900 and snapRadius
        // 10, both 895 and 950 become 900.
        if (bounds.right - right < snapRadius) {
            right = bounds.right
        }
        // The width is measured from modified.left. The max check runs last, so it wins if the
        // limits conflict.
        if (right - modified.left < minWidth) {
            right = modified.left + minWidth
        }
        if (right - modified.left > maxWidth) {
            right = modified.left + maxWidth
        }
        // The snap is repeated because the size clamp may have moved right near or past
        // bounds.right.
        if (bounds.right - right < snapRadius) {
            right = bounds.right
        }
        // With a ratio, height is width / aspectRatio. The min and max height fixes recompute
        // right but cap it at bounds.right.
        if (aspectRatio > 0) {
            var newHeight = (right - modified.left) / aspectRatio
            if (newHeight < minHeight) {
                right = min(bounds.right, modified.left + minHeight * aspectRatio)
                newHeight = (right - modified.left) / aspectRatio
            }
            if (newHeight > maxHeight) {
                right = min(bounds.right, modified.left + maxHeight * aspectRatio)
                newHeight = (right - modified.left) / aspectRatio
            }
            // When both flags are set, the width is limited so that the derived height fits the
            // full bounds height.
            if (checkTop && checkBottom) {
                right =
                    min(
                        right,
                        min(bounds.right, bounds.height() * aspectRatio + modified.left)
                    )
            } else {
                // For example, with aspectRatio 2, left 100, right 700, bottom 350 and bounds.top
                // 100, the height is 300. Since 350 - 300 < 100, right becomes 600 and the height
                // 250.
                if (checkTop) {
                    if (modified.bottom - newHeight < bounds.top) {
                        right =
                            min(bounds.right, modified.left + (modified.bottom - bounds.top) * aspectRatio)
                        newHeight = (right - modified.left) / aspectRatio
                    }
                }
                // This check uses the height as updated by the top check, and it can only lower
                // right.
                if (checkBottom) {
                    if (modified.top + newHeight > bounds.bottom) {
                        right =
                            min(
                                right,
                                min(
                                    bounds.right,
                                    modified.left + (bounds.bottom - modified.top) * aspectRatio
                                )
                            )
                    }
                }
            }
        }
        modified.right = right
    }

    /**
     * The vertical counterpart of adjustRight follows the same order of steps, with width derived
     * as aspectRatio * height.
     */
    fun adjustBottom(
        modified: RectF,
        touchY: Float,
        bounds: RectF,
        imageBottom: Int,
        snapRadius: Float,
        aspectRatio: Float,
        checkLeft: Boolean,
        checkRight: Boolean
    ) {
        var bottom = touchY

        // With imageBottom 2000, a touchY of 2021 becomes a bottom of 2020, and touchOffset.y
        // drops by about 18.2.
        if (bottom > imageBottom) {
            bottom = (bottom - imageBottom) / 1.05f + imageBottom
            touchOffset.y -= (bottom - imageBottom) / 1.1f
        }

        if (bottom > bounds.bottom) {
            touchOffset.y -= (bottom - bounds.bottom) / 2f
        }
        if (bounds.bottom - bottom < snapRadius) {
            bottom = bounds.bottom
        }
        if (bottom - modified.top < minHeight) {
            bottom = modified.top + minHeight
        }
        if (bottom - modified.top > maxHeight) {
            bottom = modified.top + maxHeight
        }
        if (bounds.bottom - bottom < snapRadius) {
            bottom = bounds.bottom
        }
        if (aspectRatio > 0) {
            var newWidth = aspectRatio * (bottom - modified.top)
            if (newWidth < minWidth) {
                bottom = min(bounds.bottom, modified.top + minWidth / aspectRatio)
                newWidth = aspectRatio * (bottom - modified.top)
            }
            if (newWidth > maxWidth) {
                bottom = min(bounds.bottom, modified.top + maxWidth / aspectRatio)
                newWidth = aspectRatio * (bottom - modified.top)
            }
            // When both flags are set, the height is capped so the derived width fits the bounds
            // width. Otherwise left is checked, then right.
            if (checkLeft && checkRight) {
                bottom =
                    min(
                        bottom,
                        min(bounds.bottom, modified.top + bounds.width() / aspectRatio)
                    )
            } else {
                if (checkLeft) {
                    if (modified.right - newWidth < bounds.left) {
                        bottom =
                            min(
                                bounds.bottom,
                                modified.top + (modified.right - bounds.left) / aspectRatio
                            )
                        newWidth = aspectRatio * (bottom - modified.top)
                    }
                }
                if (checkRight) {
                    if (modified.left + newWidth > bounds.right) {
                        bottom =
                            min(
                                bottom,
                                min(
                                    bounds.bottom,
                                    modified.top + (bounds.right - modified.left) / aspectRatio
                                )
                            )
                    }
                }
            }
        }
        modified.bottom = bottom
    }

    /**
     * Mirrors adjustRight, with 0 as the image's left edge and max in place of min.
     */
    fun adjustLeft(
        modified: RectF,
        touchX: Float,
        bounds: RectF,
        snapRadius: Float,
        aspectRatio: Float,
        checkTop: Boolean,
        checkBottom: Boolean
    ) {
        var left = touchX
        // Checks if the window is out of the image's left border
        if (left < 0) {
            // left is negative here, so -21 becomes -20 and touchOffset.x rises by about 18.2.
            left /= 1.05f
            touchOffset.x -= left / 1.1f
        }
        if (left < bounds.left) {
            touchOffset.x -= (left - bounds.left) / 2f
        }

        // A left before bounds.left gives a negative difference, so it also lands on bounds.left.
        if (left - bounds.left < snapRadius) {
            left = bounds.left
        }
        if (modified.right - left < minWidth) {
            left = modified.right - minWidth
        }
        if (modified.right - left > maxWidth) {
            left = modified.right - maxWidth
        }
        if (left - bounds.left < snapRadius) {
            left = bounds.left
        }
        // The derived height is (modified.right - left) / aspectRatio. The fixes never move left
        // before bounds.left.
        if (aspectRatio > 0) {
            var newHeight = (modified.right - left) / aspectRatio
            if (newHeight < minHeight) {
                left = max(bounds.left, modified.right - minHeight * aspectRatio)
                newHeight = (modified.right - left) / aspectRatio
            }
            if (newHeight > maxHeight) {
                left = max(bounds.left, modified.right - maxHeight * aspectRatio)
                newHeight = (modified.right - left) / aspectRatio
            }
            if (checkTop && checkBottom) {
                left =
                    max(left, max(bounds.left, modified.right - bounds.height() * aspectRatio))
            } else {
                if (checkTop) {
                    if (modified.bottom - newHeight < bounds.top) {
                        left =
                            max(bounds.left, modified.right - (modified.bottom - bounds.top) * aspectRatio)
                        newHeight = (modified.right - left) / aspectRatio
                    }
                }
                if (checkBottom) {
                    if (modified.top + newHeight > bounds.bottom) {
                        left =
                            max(
                                left,
                                max(
                                    bounds.left,
                                    modified.right - (bounds.bottom - modified.top) * aspectRatio
                                )
                            )
                    }
                }
            }
        }
        modified.left = left
    }

    /**
     * Mirrors adjustBottom, with 0 as the image's top edge and max in place of min.
     */
    fun adjustTop(
        modified: RectF,
        touchY: Float,
        bounds: RectF,
        snapRadius: Float,
        aspectRatio: Float,
        checkLeft: Boolean,
        checkRight: Boolean
    ) {
        var top = touchY
        if (top < 0) {
            top /= 1.05f
            touchOffset.y -= top / 1.1f
        }

        if (top < bounds.top) {
            touchOffset.y -= (top - bounds.top) / 2f
        }

        // A top above bounds.top also lands on bounds.top, since the difference is then negative.
        if (top - bounds.top < snapRadius) {
            top = bounds.top
        }
        if (modified.bottom - top < minHeight) {
            top = modified.bottom - minHeight
        }
        if (modified.bottom - top > maxHeight) {
            top = modified.bottom - maxHeight
        }
        if (top - bounds.top < snapRadius) {
            top = bounds.top
        }
        // Width is aspectRatio * (modified.bottom - top). When both flags are set, it is capped at
        // the bounds width. Otherwise left is checked, then right.
        if (aspectRatio > 0) {
            var newWidth = aspectRatio * (modified.bottom - top)
            if (newWidth < minWidth) {
                top = max(bounds.top, modified.bottom - minWidth / aspectRatio)
                newWidth = aspectRatio * (modified.bottom - top)
            }
            if (newWidth > maxWidth) {
                top = max(bounds.top, modified.bottom - maxWidth / aspectRatio)
                newWidth = aspectRatio * (modified.bottom - top)
            }
            if (checkLeft && checkRight) {
                top =
                    max(top, max(bounds.top, modified.bottom - bounds.width() / aspectRatio))
            } else {
                if (checkLeft) {
                    if (modified.right - newWidth < bounds.left) {
                        top =
                            max(
                                bounds.top,
                                modified.bottom - (modified.right - bounds.left) / aspectRatio
                            )
                        newWidth = aspectRatio * (modified.bottom - top)
                    }
                }
                if (checkRight) {
                    if (modified.left + newWidth > bounds.right) {
                        top =
                            max(
                                top,
                                max(
                                    bounds.top,
                                    modified.bottom - (bounds.right - modified.left) / aspectRatio
                                )
                            )
                    }
                }
            }
        }
        modified.top = top
    }
}
