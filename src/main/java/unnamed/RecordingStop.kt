package unnamed

/** Why RecordingLimiter ends a recording: its longest time, or silence. */
enum class RecordingStop {
    Maximum,
    Silence,
}
