/*
 * Runnable that makes the given view fully opaque by setting its alpha to 1.
 */
package com.solravex.imemodule.gridlayout;

import android.view.View;

public final class ShowViewTask implements Runnable {
    public final View view;

    public ShowViewTask(View v) {
        this.view = v;
    }

    @Override
    public final void run() {
        view.setAlpha(1f);
    }

}
