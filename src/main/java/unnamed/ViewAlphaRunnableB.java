/*
 * Runnable that sets the stored view's alpha back to 1.0, making it fully opaque when run.
 */
package unnamed;

import android.view.View;

public final class ViewAlphaRunnableB implements Runnable {
        public final View decorView;

        public ViewAlphaRunnableB(View decorView) {
            this.decorView = decorView;
        }

        @Override
        public final void run() {
            this.decorView.setAlpha(1.0f);
        }
    }
