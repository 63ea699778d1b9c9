/*
 * Posted by the result handler 100 ms after the quota toast; switches the host's menu mode to
 * MenuMode.Vip with an empty argument.
 */
package com.solravex.imemodule.gridlayout;

import unnamed.MenuMode;

public final class HuaShuVipUpgradeTask implements Runnable {

    public final HuaShuResultHandler owner;

    public HuaShuVipUpgradeTask(HuaShuResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.layout.host.switchSkbMenuMode(MenuMode.Vip, "");
    }
}
