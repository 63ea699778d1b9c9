package com.solravex.imemodule.capture;

import android.content.Intent;
import android.os.Build;

public final class ServiceStarter implements Runnable {
    public final ProjectionPermissionActivity activity;
    public final Intent intent;

    public ServiceStarter(ProjectionPermissionActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // From API 26 a background start must go through startForegroundService. The service then
        // calls startForeground in onStartCommand.
        if (Build.VERSION.SDK_INT >= 26) {
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
        }
    }
}
