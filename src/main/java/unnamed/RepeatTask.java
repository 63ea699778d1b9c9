/*
 * Each run marks the owning listener as triggered. While the press lasts, it calls dimView on the
 * pressed view and reposts itself 100 ms later; otherwise it unschedules itself.
 */
package unnamed;

import android.view.View;

public final class RepeatTask implements Runnable {
    public final LongPressTouchListener owner;

    public RepeatTask(LongPressTouchListener owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        owner.triggered = true;
        if (owner.pressed) {
            final View currentView = owner.pressedView;
            owner.callback.dimView(currentView);
            owner.handler.postDelayed(this, 100);
        } else {
            owner.handler.removeCallbacks(owner.repeatTask);
        }
    }
}
