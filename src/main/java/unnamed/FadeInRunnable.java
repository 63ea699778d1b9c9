/*
 * Runnable that, when run, sets the view given at construction to full opacity.
 */
package unnamed;

import android.view.View;

public final class FadeInRunnable implements Runnable {
    public final View primaryLoadingView;

    public FadeInRunnable(View view) {
        this.primaryLoadingView = view;
    }

    @Override
    public final void run() {
        this.primaryLoadingView.setAlpha(1.0f);
    }
}
