/*
 * Handles touches on a confirm key: a press only dims the view for 100 ms, while the release plays
 * return-style sound and haptic feedback, dims it again and sends an enter key event through the
 * panel's IME host service.
 */
package unnamed

import android.os.Handler
import android.view.MotionEvent
import android.view.View

class ConfirmTouchListener2(private val panel: MiaoyuPanel) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.action) {
            // ACTION_DOWN is consumed so that the matching ACTION_UP is delivered to this
            // listener.
            0 -> {
                v!!.alpha = 0.5f
                Handler().postDelayed(Runnable {
                    v!!.alpha = 1.0f
                }, 100)
                return true
            }

            1 -> {
                KeyFeedback.playSound(FeedbackStyle.Return)
                KeyFeedback.playHaptic(v!!)
                v!!.alpha = 0.5f
                Handler().postDelayed(Runnable {
                    v!!.alpha = 1.0f
                }, 100)
                panel.imeHost.service.sendEnterKeyEvent()
                return true
            }

            else -> return false
        }
    }
}
