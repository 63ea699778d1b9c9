/*
 * Posted by AiResponseHandler 100 ms after a 522 reply, it switches the host input view's menu to
 * MenuMode.Vip with an empty argument.
 */
package com.solravex.imemodule.gridlayout;

import unnamed.MenuMode;

public final class OpenVipTask implements Runnable {
    public final AiResponseHandler owner;

    public OpenVipTask(AiResponseHandler h) {
        this.owner = h;
    }

    @Override
    public final void run() {
        owner.layout
                .host
                .switchSkbMenuMode(MenuMode.Vip, "");
    }
}
