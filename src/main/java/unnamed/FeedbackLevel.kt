package unnamed

/**
 * Key-press sound and vibration levels. The code is what the settings store and the slider's
 * position; OFF plays nothing and SYSTEM follows the system's own key feedback.
 */
enum class FeedbackLevel(val code: Int) {
    OFF(0),
    SYSTEM(1),
    LIGHT(2),
    MEDIUM(3),
    STRONG(4);

    val value: Int get() = code

    val level: Int get() = code

    val enabled: Boolean get() = this != OFF

    companion object {
        @JvmField
        val levels: List<FeedbackLevel> = entries.toList()

        @JvmStatic
        fun findOrDefault(code: Int, fallback: FeedbackLevel): FeedbackLevel = CodeLookup.findOrDefault(code, fallback)
    }
}
