package unnamed

/** A side of the keyboard; stored by name through converter. */
enum class HorizontalSide {
    LEFT,
    RIGHT;

    companion object {
        @JvmField
        val converter: ValueConverter = object : ValueConverter {
            override fun encode(value: Any): String = (value as HorizontalSide).name
            override fun decode(serialized: String): Any = valueOf(serialized)
        }
    }
}
