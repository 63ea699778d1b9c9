package unnamed

/** Whether the flexbox library, which lays out the emoji pages, is on hand. */
object FlexboxSupport {
    private val available: Boolean by lazy {
        runCatching { Class.forName("com.google.android.flexbox.FlexboxLayoutManager") }.isSuccess
    }

    fun supportsFlexbox(): Boolean = available
}
