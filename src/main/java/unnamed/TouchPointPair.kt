/*
 * Immutable pairing of two touch points, held as first and second.
 */
package unnamed

class TouchPointPair(val first: TouchPoint, val second: TouchPoint)
