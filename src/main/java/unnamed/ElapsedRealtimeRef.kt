/*
 * Exposes SystemClock.elapsedRealtime as a function value that reads the clock on each call.
 */
package unnamed

import android.os.SystemClock

object ElapsedRealtimeRef {
    val instance: () -> Long = SystemClock::elapsedRealtime
}
