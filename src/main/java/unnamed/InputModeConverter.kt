/*
 * Converts MenuMode values to and from their enum names; an unknown name makes valueOf throw.
 */
package unnamed

class InputModeConverter : ValueConverter {
    override fun decode(raw: String): Any = MenuMode.valueOf(raw)

    override fun encode(value: Any): String = (value as MenuMode).toString()

    companion object {
        @JvmStatic
        fun parse(raw: String): MenuMode = MenuMode.valueOf(raw)
    }
}
