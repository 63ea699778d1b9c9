/*
 * Pair of left and right pane widths in pixels, as produced by SplitUtils.splitEvenly, compared
 * and hashed on both fields.
 */
package unnamed;

public final class KeyboardPaneWidths {
    public final int leftPx;
    public final int rightPx;

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof KeyboardPaneWidths)) {
            return false;
        }
        KeyboardPaneWidths widths = (KeyboardPaneWidths) other;
        if (this.leftPx != widths.leftPx) {
            return false;
        }
        return this.rightPx == widths.rightPx;
    }

    @Override
    public final int hashCode() {
        // leftPx 50 and rightPx 51 hash to 50*31+51 = 1601.
        int hash = this.leftPx * 31;
        return this.rightPx + hash;
    }

    @Override
    public final String toString() {
        return "KeyboardPaneWidths(leftPx=" + this.leftPx + ", rightPx=" + this.rightPx + ")";
    }

    public KeyboardPaneWidths(int leftPx, int rightPx) {
        this.leftPx = leftPx;
        this.rightPx = rightPx;
    }

    public final int getLeftPx() {
        return this.leftPx;
    }

    public final int getRightPx() {
        return this.rightPx;
    }

}
