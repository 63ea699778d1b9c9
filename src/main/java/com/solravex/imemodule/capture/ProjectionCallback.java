package com.solravex.imemodule.capture;

import android.media.projection.MediaProjection;

/**
 * Registered before createVirtualDisplay, which newer Android versions require. Stopping needs no
 * extra handling here.
 */
public final class ProjectionCallback extends MediaProjection.Callback {
    @Override
    public final void onStop() {
        super.onStop();
    }
}
