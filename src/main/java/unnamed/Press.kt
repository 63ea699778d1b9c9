/*
 * Pairs a pointer id with a KeyItem value that may be null.
 */
package unnamed

data class PressEvent(val pointerId: Int, val value: KeyItem?)
