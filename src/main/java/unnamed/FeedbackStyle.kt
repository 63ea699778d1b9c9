package unnamed

/** Which key's sound plays: the plain key, delete, space or return. */
enum class FeedbackStyle {
    Standard,
    Delete,
    Space,
    Return,
}

/** The clear keys name FeedbackStyle as KeySoundType. */
typealias KeySoundType = FeedbackStyle
