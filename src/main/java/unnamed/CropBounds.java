/*
 * Tracks a crop rectangle and its position and size limits, and maps a touch point to the corner,
 * edge or center handle it grabs. The limit getters turn the size caps into coordinates by
 * dividing them by the scale factors. snapshot hands out a shared copy of the bounds.
 */
package unnamed;

import android.graphics.RectF;

import kotlin.ranges.RangesKt;

public final class CropBounds {
    private static final float MIN_SIZE_PX = 100.0f;
    public float minX;
    public float minY;
    public float maxX;
    public float maxY;
    public float minWidth;
    public float minHeight;
    public float maxWidth;
    public float maxHeight;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public final RectF bounds = new RectF();
    /**
     * Reused by snapshot, so each call overwrites the rectangle returned by the previous call;
     * callers must copy it to keep it.
     */
    public final RectF scratchRect = new RectF();

    public final RectF snapshot() {
        this.scratchRect.set(this.bounds);
        return this.scratchRect;
    }

    public final float getMinLeftLimit() {
        // Takes the larger of minX and minWidth/scaleX; for example, minX 10, minWidth 300 and
        // scaleX 2 give 150.
        return RangesKt.coerceAtLeast(this.minX, this.minWidth / this.scaleX);
    }

    public final float getMinTopLimit() {
        return RangesKt.coerceAtLeast(this.minY, this.minHeight / this.scaleY);
    }

    public final float getMaxRightLimit() {
        return RangesKt.coerceAtMost(this.maxX, this.maxWidth / this.scaleX);
    }

    public final float getMaxBottomLimit() {
        return RangesKt.coerceAtMost(this.maxY, this.maxHeight / this.scaleY);
    }

    public final boolean isBigEnough() {
        // A rectangle of exactly 100 by 100 counts as big enough, but 99.9 in either dimension
        // does not.
        return !(this.bounds.width() < MIN_SIZE_PX) && !(this.bounds.height() < MIN_SIZE_PX);
    }

    public final CropHandle handleAt(float x, float y, boolean freeDrag) {
        CropHandle cropHandle;
        // Splits the rectangle into sixths on each axis: the outer sixth on each side is an edge
        // or corner zone and the inner four sixths are the middle band. For a 600-wide rectangle
        // at left 0, x below 100 is the left column, x below 500 the middle, and anything else the
        // right. Points outside the rectangle still fall into one of these zones.
        float threshold = this.bounds.width() / 6;
        float threshold2 = this.bounds.height() / 6;
        float left = this.bounds.left;
        float top = this.bounds.top + threshold2;
        float bottom = this.bounds.top + (threshold2 * 5);
        if (x < left + threshold) {
            if (y < top) {
                cropHandle = CropHandle.TOP_LEFT;
            } else if (y < bottom) {
                cropHandle = CropHandle.LEFT;
            } else {
                cropHandle = CropHandle.BOTTOM_LEFT;
            }
        } else if (x < left + (threshold * 5)) {
            if (y < top) {
                cropHandle = CropHandle.TOP;
            } else if (y < bottom) {
                // The middle cell gives null unless freeDrag is set, so a plain touch in the
                // center grabs nothing.
                cropHandle = freeDrag ? CropHandle.CENTER : null;
            } else {
                cropHandle = CropHandle.BOTTOM;
            }
        } else if (y < top) {
            cropHandle = CropHandle.TOP_RIGHT;
        } else if (y < bottom) {
            cropHandle = CropHandle.RIGHT;
        } else {
            cropHandle = CropHandle.BOTTOM_RIGHT;
        }
        return cropHandle;
    }

    public static boolean contains(float x, float y, float left, float top, float right, float bottom) {
        // The comparisons are strict, so a point lying exactly on an edge counts as outside.
        return x > left && x < right && y > top && y < bottom;
    }
}
