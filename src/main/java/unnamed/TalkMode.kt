package unnamed

/** The one-handed keyboard's side. DEFAULT is the converter that stores it by name. */
enum class TalkMode {
    LEFT,
    RIGHT;

    companion object {
        @JvmField
        val DEFAULT: ValueConverter = TalkModeConverter()
    }
}
