/*
 * Runnable that restores the given view to full opacity by setting its alpha to 1 when run.
 */
package unnamed;

import android.view.View;

public final class ViewFadeTask implements Runnable {
    public final View target;
    public ViewFadeTask(View view) { this.target = view; }

    @Override public final void run() { target.setAlpha(1.0f); }
}
