/*
 * Opens the app's background pop-up permission request with the context that FloatKeyboard holds
 * statically.
 */
package com.belvora.keyboard;

class BackgroundPopupRunnable implements Runnable {

    @Override
    public void run() {
        ClipBoardUtil.requestBackgroundPopupPermission(FloatKeyboard.mContext);
    }
}
