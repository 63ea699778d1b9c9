/*
 * Resets the held view's alpha to 1.0, fully opaque, each time it runs.
 */
package unnamed;

import android.view.View;

public final class OpaqueAlphaRunnable implements Runnable {
    public final View view;

    public OpaqueAlphaRunnable(final View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.setAlpha(1.0f);
    }
}
