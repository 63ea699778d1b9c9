package com.solravex.imemodule.capture;

import unnamed.ImeSystemHelper;

/**
 * Used only when no result receiver was supplied. It passes the saved file URI on through
 * ImeSystemHelper.launchBackApp.
 */
public final class ImagePathNotifier implements Runnable {
    public final ScreenCaptureService service;
    public final String path;

    public ImagePathNotifier(ScreenCaptureService service, String path) {
        this.service = service;
        this.path = path;
    }

    @Override
    public final void run() {
        ImeSystemHelper.launchBackApp(service.appContext, "shitu", 0, this.path);
    }
}
