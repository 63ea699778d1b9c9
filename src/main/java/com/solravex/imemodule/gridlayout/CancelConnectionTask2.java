/*
 * Cancels an in-flight request: it sets the shared cancelled flag, then takes any published
 * connection out of the shared reference and disconnects it.
 */
package com.solravex.imemodule.gridlayout;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class CancelConnectionTask2 implements Runnable {

    public final AtomicBoolean cancelled;

    public final AtomicReference connectionRef;

    public CancelConnectionTask2(AtomicBoolean cancelled, AtomicReference connectionRef) {
        this.cancelled = cancelled;
        this.connectionRef = connectionRef;
    }

    @Override
    public final void run() {
        // Set before disconnecting, so a worker that checks the flag after its I/O fails treats
        // the failure as a cancellation.
        this.cancelled.set(true);
        // getAndSet(null) yields the connection at most once; null means none has been published
        // yet or it was already released.
        HttpURLConnection connection = (HttpURLConnection) this.connectionRef.getAndSet(null);
        if (connection != null) {
            connection.disconnect();
        }
    }
}
