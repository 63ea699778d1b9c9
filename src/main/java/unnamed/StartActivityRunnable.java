/*
 * Each time it runs, starts the held intent from the held context and then calls hideIme on the
 * InputView, in that order.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
    public final Context context;
    public final Intent intent;
    public final InputView listener;

    public StartActivityRunnable(final Context context, final Intent intent, final InputView listener) {
        this.context = context;
        this.intent = intent;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.context.startActivity(this.intent);
        this.listener.hideIme();
    }
}
