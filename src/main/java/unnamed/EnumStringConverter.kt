package unnamed

/** [DoublePinyinMode] 的 String enum Codec。 */
class EnumStringConverter : Codec {
    override fun encode(x: Any): String = x.toString()
    /**
     * valueOf throws IllegalArgumentException unless raw exactly matches a constant name.
     */
    override fun decode(raw: String): Any = DoublePinyinMode.valueOf(raw)
}
