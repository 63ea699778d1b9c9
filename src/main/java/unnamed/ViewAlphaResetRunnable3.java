/*
 * Runnable that restores full opacity on the captured view by setting its alpha to 1.
 */
package unnamed;

import android.view.View;

public final class ViewAlphaResetRunnable3 implements Runnable {
    public final View view;

    public ViewAlphaResetRunnable3(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.setAlpha(1.0f);
    }
}
