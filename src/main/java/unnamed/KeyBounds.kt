package unnamed

/** A key's place in a layout, as fractions of the keyboard's width (x, width) and height (y, height). */
data class KeyBounds(val x: Float, val y: Float, val width: Float, val height: Float)
