/*
 * Maps CenterDisplay to text and back by constant name; unknown names throw.
 */
package unnamed

class EnumStringConverter2 : Codec {
    override fun decode(raw: String): Any {
        return CenterDisplay.valueOf(raw)
    }

    override fun encode(value: Any): String {
        return (value as CenterDisplay).toString()
    }
}
