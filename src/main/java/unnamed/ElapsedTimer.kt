package unnamed

import kotlin.ranges.coerceAtLeast

class ElapsedTimer(
    private val now: ElapsedRealtimeRef
) {
    @JvmField
    var accumulatedMillis = 0L

    // Start of the running interval, null while the timer is not running
    @JvmField
    var startMillis: Long? = null

    /**
     * Total is the stored time plus the running interval; a start later than now adds zero.
     */
    fun elapsedMillis(): Long {
        val running = startMillis
        return accumulatedMillis + if (running == null) {
            0L
        } else {
            (now.instance() - running).coerceAtLeast(0L)
        }
    }
}
