package com.solravex.imemodule.capture;

import android.media.ImageReader;

public final class ImageListener implements ImageReader.OnImageAvailableListener {
    public final ScreenCaptureService service;

    public ImageListener(ScreenCaptureService service) {
        this.service = service;
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        // The flag is set inside the lock, so a frame arriving later sees it and is skipped. Only
        // the first frame is processed.
        synchronized (ScreenCaptureService.class) {
            if (!service.imageProcessed) {
                service.processImage(reader);
                service.imageProcessed = true;
            }
        }
    }
}
