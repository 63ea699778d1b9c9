/*
 * Handles touches on a paste control. Pressing gives sound, haptic feedback and dimming, and
 * releasing pastes through the controller.
 */
package unnamed

import android.os.Handler
import android.view.MotionEvent
import android.view.View

class CopyTouchListener2(val conversationController: BangRunseContainer) : View.OnTouchListener {
    /**
     * Returning true on ACTION_DOWN keeps the view receiving the rest of the gesture, including
     * ACTION_UP. Every other action returns false.
     */
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                KeyFeedback.playSound(FeedbackStyle.Standard)
                KeyFeedback.playHaptic(view!!)
                view.alpha = 0.5f
                Handler().postDelayed(ViewAlphaResetRunnable22(view), 100)
                return true
            }
            MotionEvent.ACTION_UP -> {
                conversationController.pasteFromClipboard(view)
                return true
            }
        }
        return false
    }
}
