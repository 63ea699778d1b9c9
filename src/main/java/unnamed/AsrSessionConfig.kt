package unnamed

/** A speech session as the voice token service grants it (createAsrSession). */
data class AsrSessionConfig(
    val token: String,
    val endpoint: String,
    val model: String,
    val limits: RecordingLimits,
)
