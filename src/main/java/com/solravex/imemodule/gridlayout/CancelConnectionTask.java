/*
 * Cancels an in-flight request. It first raises the shared cancelled flag, then atomically removes
 * the stored HttpURLConnection from the reference and disconnects it.
 */
package com.solravex.imemodule.gridlayout;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class CancelConnectionTask implements Runnable {
    public final AtomicBoolean cancelled;
    public final AtomicReference connection;

    public CancelConnectionTask(AtomicBoolean c, AtomicReference con) {
        this.cancelled = c;
        this.connection = con;
    }

    @Override
    public final void run() {
        cancelled.set(true);
        // getAndSet(null) means a second run finds null and disconnects nothing.
        HttpURLConnection conn = (HttpURLConnection) connection.getAndSet((Object) null);
        if (conn != null) {
            conn.disconnect();
        }
    }
}
