/*
 * Posted by the result handler 100 ms after the quota toast; switches the host's menu mode to
 * MenuMode.Vip with an empty argument.
 */
package com.solravex.imemodule.gridlayout;

import unnamed.MenuMode;

public final class BanghuifuVipUpgradeTask implements Runnable {

    public final BanghuifuResultHandler owner;

    public BanghuifuVipUpgradeTask(BanghuifuResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.layout.host.switchSkbMenuMode(MenuMode.Vip, "");
    }
}
