/*
 * Posted by the result handler after the login-expired toast; calls ImeSystemHelper.launchBackApp
 * with the host's context, "login" and code 519.
 */
package com.solravex.imemodule.gridlayout;

import unnamed.ImeSystemHelper;

public final class HuaShuLoginPromptTask implements Runnable {

    public final HuaShuResultHandler owner;

    public HuaShuLoginPromptTask(HuaShuResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ImeSystemHelper.launchBackApp(this.owner.layout.host.getContext(), "login", 519, "");
    }
}
