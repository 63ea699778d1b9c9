/*
 * Scheduled by AiResponseHandler; calls ImeSystemHelper.launchBackApp with action login and code
 * 519 using the host view's context.
 */
package com.solravex.imemodule.gridlayout;

import unnamed.ImeSystemHelper;

public final class LoginTask implements Runnable {
    public final AiResponseHandler owner;

    public LoginTask(AiResponseHandler h) {
        this.owner = h;
    }

    @Override
    public final void run() {
        ImeSystemHelper.launchBackApp(owner.layout.host.getContext(), "login", 519, "");
    }
}
