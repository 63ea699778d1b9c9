/*
 * Runnable that restores the held view to full opacity by setting alpha to 1.0.
 */
package unnamed;

import android.view.View;

public final class ViewAlphaRunnableC implements Runnable {
        public final View target;

        public ViewAlphaRunnableC(View target) {
            this.target = target;
        }

        @Override
        public final void run() {
            this.target.setAlpha(1.0f);
        }
    }
