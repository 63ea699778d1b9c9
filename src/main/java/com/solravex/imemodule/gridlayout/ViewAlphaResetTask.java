/*
 * Makes the given view fully opaque again by setting its alpha to 1 when run.
 */
package com.solravex.imemodule.gridlayout;

import android.view.View;

public final class ViewAlphaResetTask implements Runnable {

    public final View view;

    public ViewAlphaResetTask(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.setAlpha(1F);
    }
}
