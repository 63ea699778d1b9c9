/*
 * Splits a width into two panes with the odd pixel going right: 101 gives 50 and 51, and widths
 * below 2 are raised to 2, giving 1 and 1.
 */
package unnamed;

import kotlin.ranges.RangesKt;

public abstract class SplitUtils {

    public static KeyboardPaneWidths splitEvenly(int totalWidth) { int totalPx = RangesKt.coerceAtLeast(totalWidth, 2); int leftPx = totalPx / 2; int rightPx = totalPx - leftPx; KeyboardPaneWidths keyboardPaneWidths1 = new KeyboardPaneWidths(leftPx, rightPx); return keyboardPaneWidths1; }

}
