/*
 * Gives a copy key press feedback: touch down dims the view to half alpha, plays the standard
 * sound and haptic, and schedules an alpha reset after 100 ms. Touch up calls the host's
 * onCopyClick, and other actions return false so they are not consumed.
 */
package unnamed

import android.os.Handler
import android.view.MotionEvent
import android.view.View

class CopyKeyTouchListener(val host: BangHuifuKeyboard) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean = when (event.action) {
        MotionEvent.ACTION_DOWN -> { view.alpha = 0.5f; Handler().postDelayed(ViewAlphaResetA(view), 100L); KeyFeedback.playSound(FeedbackStyle.Standard); KeyFeedback.playHaptic(view); true }
        MotionEvent.ACTION_UP -> { host.onCopyClick(view); true }
        else -> false
    }
}
