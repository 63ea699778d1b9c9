package unnamed

/** A recording time as minutes and seconds, e.g. 65000 ms as "1:05"; negative times count as 0. */
object DurationFormatter {
    fun format(durationMs: Long): String {
        val seconds = durationMs.coerceAtLeast(0L) / 1000
        return "%d:%02d".format(seconds / 60, seconds % 60)
    }
}
