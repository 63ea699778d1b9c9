package unnamed

/** How long one recording may last and how much silence ends it; the defaults are createAsrSession's. */
data class RecordingLimits(
    val maxDurationSeconds: Int = 60,
    val maxSilenceSeconds: Int = 10,
)
