/*
 * Time left of a fixed 1200 ms wait, clamped at zero: 500 ms elapsed gives 700, 1500 gives 0.
 */
package unnamed;

import kotlin.ranges.RangesKt;

public abstract class DelayUtils {

    public static final long getRemainingDelay(int elapsedMs) { long remaining = RangesKt.coerceAtLeast((long)1200 - (long)elapsedMs, (long)0); return remaining; }

}
