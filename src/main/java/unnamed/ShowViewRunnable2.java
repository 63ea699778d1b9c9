/*
 * When run, sets the stored view's alpha to 1, making it fully opaque.
 */
package unnamed;

import android.view.View;

public final class ShowViewRunnable2 implements Runnable {

    public final View view;

    public ShowViewRunnable2(View view) {
        this.view = view;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.view.setAlpha(1.0f);
    }
}
