/*
 * Immutable touch coordinates stamped with the wall-clock time in milliseconds at construction.
 */
package unnamed;

public final class TouchPoint {
    public final float x, y;
    public final long timestamp;

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
        this.timestamp = System.currentTimeMillis();
    }
}
