package unnamed

/** [DoublePinyinMode] 的 String enum Codec。 */
class EnumStringConverter : Codec<DoublePinyinMode> {
    override fun encode(x: DoublePinyinMode): String = x.toString()
    /**
     * valueOf throws IllegalArgumentException unless raw exactly matches a constant name.
     */
    override fun decode(raw: String): DoublePinyinMode = DoublePinyinMode.valueOf(raw)
}
