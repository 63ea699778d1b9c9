/*
 * When run, sets the held view's alpha back to 1 so that the view is fully opaque.
 */
package unnamed;

import android.view.View;

public final class AlphaResetTaskB implements Runnable {
   public final View view;

   public AlphaResetTaskB(View view) {
      this.view = view;
   }

   @Override
   public final void run() {
      view.setAlpha(1.0F);
   }
}
