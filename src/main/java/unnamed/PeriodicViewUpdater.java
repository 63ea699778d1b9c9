/*
 * Polls while state.active is true, refreshing state.view and reposting itself every 100 ms.
 */
package unnamed;

import android.view.View;

/**
 * 周期性刷新任务（100ms间隔轮询）
 */
public final class PeriodicViewUpdater implements Runnable {

    public final ViewUpdaterState state;

    public PeriodicViewUpdater(ViewUpdaterState state) {
        this.state = state;
    }

    @Override
    public final void run() {
        state.running = true;
        if (state.active) {
            View view = state.view;
            state.updater.refresh(view);
            // Reposting itself keeps the loop going until active turns false.
            state.host.postDelayed(this, 100L);
        } else {
            // Once inactive, it removes state.pollTask from the host instead of reposting.
            state.host.removeCallbacks(state.pollTask);
        }
    }
}
