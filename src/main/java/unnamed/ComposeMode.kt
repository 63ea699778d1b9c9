package unnamed

/** What the love tool (恋爱大师) writes: the words to say to TA, or love quotes. */
enum class ComposeMode(val value: String) {
    EXPRESS("express"),
    QUOTES("quotes"),
}
