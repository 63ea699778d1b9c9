/*
 * Turns a press into dimView calls on the callback. A quick tap calls dimView once on release,
 * while holding past 200 ms lets RepeatTask call it every 100 ms until release. On press the
 * touched view also drops to half alpha, and ViewAlphaResetRunnable is posted to run 100 ms later.
 */
package unnamed;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public final class LongPressTouchListener implements View.OnTouchListener {
    /**
     * Replaced on every ACTION_DOWN; RepeatTask reschedules itself through this handler.
     */
    public Handler handler;
    public final MiaoyuPanel callback;
    public boolean pressed;
    public View pressedView;
    public final RepeatTask repeatTask;
    /**
     * Set by the first run of RepeatTask; on release it decides whether a repeat already happened.
     */
    public boolean triggered;



    public LongPressTouchListener(final MiaoyuPanel callback) {
        this.callback = callback;
        this.triggered = false;
        this.pressed = false;
        this.pressedView = null;
        this.repeatTask = new RepeatTask(this);
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent e) {
        this.pressedView = v;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN -> {
                this.handler = new Handler();
                this.handler.postDelayed(repeatTask, 200);
                pressed = true;
                v.setAlpha(0.5f);
                final Handler handler = new Handler();
                handler.postDelayed(new ViewAlphaResetRunnable(v), 100);
                return true;
            }
            case MotionEvent.ACTION_UP -> {
                if (triggered) {
                    handler.removeCallbacks(repeatTask);
                } else {
                    final View currentView = pressedView;
                    callback.dimView(currentView);
                }
                triggered = false;
                pressed = false;
                return true;
            }
        }
        // Moves and other actions are not consumed.
        return false;
    }

}
