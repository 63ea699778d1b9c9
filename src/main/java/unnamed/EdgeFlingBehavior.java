/*
 * Fling behaviour whose horizontal travel is bounded by the width of the wrapped view.
 */
package unnamed;

import android.view.View;
import android.widget.OverScroller;

public final class EdgeFlingBehavior extends FlingBehavior {
    public EdgeFlingBehavior(View view) {
        super(view, 1);
    }

    @Override
    public final void flingRight(OverScroller scroller, int min, int velocity) {
        // Animates x from |min| up to the view's width, because startX + dx equals width.
        scroller.startScroll(
                Math.abs(min), 0, view.getWidth() - Math.abs(min), 0, velocity
        );
    }

    @Override
    public final void flingLeft(OverScroller scroller, int min, int velocity) {
        // Animates x from -|min| back to 0.
        scroller.startScroll(-Math.abs(min), 0, Math.abs(min), 0, velocity);
    }

    @Override
    public final FlingParams prepareFling(int velocityX, int velocityY) {
        FlingParams config = this.params;

        config.x = velocityX;
        config.y = velocityY;
        config.unmoved = false;

        if (velocityX == 0) {
            config.unmoved = true;
        }

        // Clamps x into the range [-width, 0]. With a width of 1080, velocityX -1500 gives -1080
        // and velocityX 300 gives 0. unmoved is set only when the velocity is zero.
        if (velocityX >= 0) {
            config.x = 0;
        }
        if (config.x <= -view.getWidth()) {
            this.params.x = -view.getWidth();
        }
        return this.params;
    }

    @Override
    public final boolean isPastEdge(float currentX, int minX) {
        // minX is not read; only the view's width decides.
        return currentX > view.getWidth();
    }
}
