/*
 * Drives the delete key. A press dims the key, plays sound and haptic feedback, and posts a repeat
 * task after 200 ms. It then replaces the host's pending action with a cleanup that cancels the
 * repeat and restores full opacity. Release and cancel both run that pending action, and a release
 * that was not a long press also deletes once through the host.
 */
package unnamed

import android.os.Handler
import android.view.MotionEvent
import android.view.View

class DeleteKeyTouchListener(val host: HuaShuPanel) : View.OnTouchListener {
    var handler: Handler? = null
    var longPressed = false
    var repeating = false
    var pressedView: View? = null

    val repeatTask = RepeatRunnable(this)

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        pressedView = v
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Runs any earlier press's cleanup before this press installs its own.
                host.pendingAction.run()
                handler = Handler()
                handler?.postDelayed(repeatTask, 200)
                repeating = true
                host.pendingAction = Runnable {
                    handler?.removeCallbacks(repeatTask)
                    longPressed = false
                    repeating = false
                    pressedView?.alpha = 1.0f
                }
                v.alpha = 0.5f
                Handler().postDelayed(ViewAlphaResetRunnable4(v), 100)
                KeyFeedback.playSound(FeedbackStyle.Delete)
                KeyFeedback.playHaptic(v)
                return true
            }

            MotionEvent.ACTION_UP -> {
                // Read before the cleanup runs, because the cleanup resets longPressed.
                val wasLongPressed = longPressed
                host.pendingAction.run()
                // A plain tap deletes once; a long press was handled by the repeat task
                if (!wasLongPressed) {
                    host.onDeleteClick(pressedView)
                }
                return true
            }

            MotionEvent.ACTION_CANCEL -> {
                host.pendingAction.run()
                return true
            }
        }
        return false
    }
}
