package com.belvora.keyboard;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Placeholder: Screenshot understanding: capture, privacy notice, attached images; image cropping
public class ScreenCaptureService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
