/*
 * A Runnable that, when run, sets the view it holds back to an alpha of 1, which is fully opaque.
 */
package unnamed;

import android.view.View;

public final class AlphaResetRunnable implements Runnable {
  public final View view;

  public AlphaResetRunnable(View view) {
    this.view = view;
  }

  @Override
  public final void run() {
    this.view.setAlpha(1.0F);
  }
}
