/*
 * Turns a DisplayPosition into a string with toString and back with valueOf; any other type fails
 * the cast.
 */
package unnamed

class DisplayPositionConverter : Codec {
    override fun encode(value: Any): String {
        return (value as DisplayPosition).toString()
    }

    override fun decode(value: String): Any {
        return DisplayPosition.valueOf(value)
    }
}
