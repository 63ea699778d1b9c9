/*
 * Clamps a value into the range zero to limit. For example, (7, 5) gives 5, (-3, 5) gives 0, and a
 * negative limit always gives 0.
 */
package unnamed;

import kotlin.ranges.RangesKt;

public abstract class IntClamp {
    public static int clampNonNegative(int value, int limit) {
        return RangesKt.coerceAtLeast(Math.min(value, limit), 0);
    }
}
