/*
 * Handles touches on a delete key. Press, release and cancel share the owner's cancelAction, which
 * each press replaces and release or cancel runs to reset the state.
 */
package unnamed

import android.os.Handler
import android.view.MotionEvent
import android.view.View

class DeleteTouchListener(val owner: BangHuifuKeyboard) : View.OnTouchListener {
    var pressed = false
    var longPressFired = false
    var pressedView: View? = null
    var longPressHandler: Handler? = null

    val longPressRunnable = LongPressRunnable(this)
    /**
     * Action codes follow MotionEvent: 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL.
     * Any other action, such as a move, returns false.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        pressedView = view
        when (event.action) {
            0 -> {
                // Runs the previous press's cleanup first, so an earlier pending long press is
                // removed before a new one is queued 200 ms out.
                owner.cancelAction.run()
                longPressHandler = Handler()
                longPressHandler!!.postDelayed(longPressRunnable, 200)
                pressed = true
                // Undoes this press: it removes the queued long press, clears both flags and
                // restores full opacity.
                owner.cancelAction = Runnable {
                    longPressHandler?.removeCallbacks(longPressRunnable)
                    longPressFired = false
                    pressed = false
                    pressedView?.alpha = 1f
                }
                val deleteView = view
                deleteView.alpha = 0.5f
                KeyFeedback.playSound(FeedbackStyle.Delete)
                KeyFeedback.playHaptic(deleteView)
                Handler().postDelayed(ViewAlphaResetA(deleteView), 100)
                return true
            }

            1 -> {
                // The flag is read before cancelAction runs, because cancelAction sets it back to
                // false; a release after a long press skips the tap.
                val firedLongPress = longPressFired
                owner.cancelAction.run()
                if (!firedLongPress) {
                    owner.handleTap(pressedView)
                }
                return true
            }

            3 -> {
                owner.cancelAction.run()
                return true
            }

            else -> return false
        }
    }
}
