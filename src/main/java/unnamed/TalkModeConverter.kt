/*
 * Converts TalkMode values to and from their enum constant names.
 */
package unnamed

class TalkModeConverter : ValueConverter {
    /**
     * valueOf throws IllegalArgumentException for an unknown name.
     */
    override fun decode(raw: String): Any = TalkMode.valueOf(raw)
    override fun encode(x: Any): String = (x as TalkMode).toString()
}
