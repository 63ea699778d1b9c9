package unnamed

/** Which half-width symbol tips the keys show. DEFAULT is the converter that stores it by name. */
enum class KeyboardLayoutState {
    All,
    OnlyUsed,
    None;

    companion object {
        @JvmField
        val DEFAULT: ValueConverter = KeyboardLayoutStateConverter()
    }
}
