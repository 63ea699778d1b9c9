package com.solravex.imemodule.capture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Finishes the permission activity when this package's ACTION_CAPTURE_STOPPED arrives. Any other
 * action is ignored.
 */
public final class ActionReceiver extends BroadcastReceiver {
    public final ProjectionPermissionActivity activity;
    public final String action;

    public ActionReceiver(ProjectionPermissionActivity activity, String action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.action.equals(action)) {
            String tag = "BroadcastReceiver";
            Log.d(tag,  this.action + " receiver....");
            activity.finish();
        }
    }
}
