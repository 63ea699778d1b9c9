package unnamed

/** How the clipboard panel lays out its items; stored by name through converter. */
enum class ClipboardLayoutMode {
    ListView,
    GridView,
    FlexboxView;

    companion object {
        @JvmField
        val converter: ValueConverter = object : ValueConverter {
            override fun encode(value: Any): String = (value as ClipboardLayoutMode).name
            override fun decode(serialized: String): Any = valueOf(serialized)
        }
    }
}
