/*
 * Runnable holding one view and setting its alpha to 1.0, fully opaque, each time it runs.
 */
package unnamed;

import android.view.View;

public final class ViewAlphaRunnableD implements Runnable {
        public final View targetView;

        public ViewAlphaRunnableD(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public final void run() {
            this.targetView.setAlpha(1.0f);
        }
    }
