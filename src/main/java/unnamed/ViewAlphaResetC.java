/*
 * Runnable that restores its view to full opacity when run, holding the view until then.
 */
package unnamed;

import android.view.View;

public final class ViewAlphaResetC implements Runnable {
    public final View view;

    public ViewAlphaResetC(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.setAlpha(1.0F);
    }
}
