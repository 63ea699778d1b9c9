package unnamed

/**
 * The part of the crop window that a touch grabs: a corner, an edge, or the centre (moves the
 * whole window).
 */
enum class CropHandle {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    LEFT,
    TOP,
    RIGHT,
    BOTTOM,
    CENTER
}
