/*
 * Runnable that restores the held view to full opacity when run.
 */
package unnamed;

import android.view.View;

public final class ViewAlphaResetRunnable implements Runnable {
   // 视图参照
   public final View view;

   public ViewAlphaResetRunnable(View view) {
      this.view = view;
   }

   @Override
   public final void run() {
      view.setAlpha(1.0F);
   }
}
