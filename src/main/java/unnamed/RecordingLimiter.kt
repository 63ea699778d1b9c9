package unnamed

/**
 * 录音截停策略：
 * - 最大录音时长（maxDurationSeconds）到达，触发 DURATION 截停
 * - 持续静音时长（maxSilenceSeconds）到达，触发 SILENCE 截停
 */
class RecordingLimiter(private val limits: RecordingLimits) {

    var startTime: Long? = null
        private set

    var lastSoundTime: Long = 0L
        private set

    var callback: FunAsrSentence? = null

    /**
     * Once started, later calls are ignored, so the timers are not reset.
     */
    fun start(now: Long) {
        if (startTime != null) {
            return
        }
        startTime = now
        lastSoundTime = now
    }

    /**
     * 检查是否达到任一停止条件
     */
    fun checkLimit(now: Long): LimitReason? {
        if (startTime == null) {
            return null
        }

        val duration = now - startTime!!
        if (duration >= limits.maxDurationSeconds * 1000L) {
            return LimitReason.DURATION
        }

        val silence = now - lastSoundTime
        if (silence >= limits.maxSilenceSeconds * 1000L) {
            return LimitReason.SILENCE
        }

        return null
    }

    fun describeReason(reason: LimitReason): String {
        return when (reason) {
            LimitReason.DURATION -> "已录音${limits.durationSeconds()}秒，已自动停止"
            LimitReason.SILENCE -> "${limits.silenceSeconds()}秒未说话，已自动停止"
        }
    }
}
