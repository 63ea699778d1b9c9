package unnamed

/**
 * 录音截停策略：
 * - 最大录音时长（maxDurationSeconds）到达，触发 Maximum 截停
 * - 持续静音时长（maxSilenceSeconds）到达，触发 Silence 截停
 */
class RecordingLimiter(private val limits: RecordingLimits) {

    var startedAt: Long? = null
        private set

    var lastActivityAt: Long = 0L

    /** The partial sentence not yet committed; one with text marks the recording as having text. */
    var sentence: FunAsrSentence? = null
        set(value) {
            field = value
            if (value != null) hasText = true
        }

    var hasText: Boolean = false
        private set

    /** Voice input here is the assistant's (expert) dictation: silence after text ends it normally. */
    val isExpert: Boolean = true

    /**
     * Once started, later calls are ignored, so the timers are not reset.
     */
    fun begin(now: Long) {
        if (startedAt != null) {
            return
        }
        startedAt = now
        lastActivityAt = now
    }

    /**
     * 检查是否达到任一停止条件
     */
    fun check(now: Long): RecordingStop? {
        if (startedAt == null) {
            return null
        }

        val duration = now - startedAt!!
        if (duration >= limits.maxDurationSeconds * 1000L) {
            return RecordingStop.Maximum
        }

        val silence = now - lastActivityAt
        if (silence >= limits.maxSilenceSeconds * 1000L) {
            return RecordingStop.Silence
        }

        return null
    }

    fun describeReason(reason: RecordingStop): String {
        return when (reason) {
            RecordingStop.Maximum -> "已录音${limits.maxDurationSeconds}秒，已自动停止"
            RecordingStop.Silence -> "${limits.maxSilenceSeconds}秒未说话，已自动停止"
        }
    }
}
