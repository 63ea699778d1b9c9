package unnamed;

import android.content.Context;

/**
 * Polls every 250 ms, while 话术's catalogue is being fetched, until it is cached; then the panel is
 * built. After 40 polls (10 s) it stops and the next opening of the panel fetches again.
 */
public final class LoadingPollRunnable implements Runnable {
    public final HuaShuPanel panel;

    public LoadingPollRunnable(HuaShuPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        String cached = panel.context2.getSharedPreferences("data", Context.MODE_PRIVATE).getString("ai_huashu", null);
        if (cached != null && !cached.trim().isEmpty()) {
            panel.loading = false;
            panel.reload();
            return;
        }
        if (++panel.retryCount < 40) {
            panel.postDelayed(this, 250L);
        } else {
            panel.loading = false;
        }
    }
}
