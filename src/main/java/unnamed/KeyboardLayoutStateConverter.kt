/*
 * Turns a KeyboardLayoutState into a string with toString and back with valueOf; any other type
 * fails the cast.
 */
package unnamed

class KeyboardLayoutStateConverter : Codec {
    override fun encode(value: Any): String {
        return (value as KeyboardLayoutState).toString()
    }

    override fun decode(value: String): Any {
        return KeyboardLayoutState.valueOf(value)
    }
}
