/*
 * Runnable that resets its stored view's alpha to 1.0, fully opaque, when run.
 */
package unnamed;

import android.view.View;

public final class ViewAlphaRunnableA implements Runnable {
    public final View target;

    public ViewAlphaRunnableA(View targetView) {
        this.target = targetView;
    }

    @Override
    public final void run() {
        target.setAlpha(1.0f);
    }
}
