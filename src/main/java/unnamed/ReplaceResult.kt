package unnamed

/** The outcome of replacing an anchored span of the editor's text. */
enum class ReplaceResult {
    REPLACED,
    RELOCATED,
    IDENTITY_CHANGED,
    CONNECTION_UNAVAILABLE,
    CONTENT_CHANGED,
    FAILED,
}
