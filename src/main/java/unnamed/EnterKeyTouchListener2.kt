/*
 * Handles a key on the panel: touch down only dims the view and schedules a reset after 100 ms.
 * Touch up dims it again, plays the Return sound and haptic, schedules another reset and sends an
 * enter key event through the owner's service.
 */
package unnamed

import android.os.Handler
import android.view.MotionEvent
import android.view.View

class EnterKeyTouchListener2(val owner: HuaShuPanel) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean = when (event.action) {
        MotionEvent.ACTION_DOWN -> { v.alpha = 0.5f; Handler().postDelayed(ViewAlphaResetB(v), 100L); true }
        MotionEvent.ACTION_UP -> { v.alpha = 0.5f; KeyFeedback.playSound(FeedbackStyle.Return); KeyFeedback.playHaptic(v); Handler().postDelayed(ViewAlphaRunnableB(v), 100L); owner.host.service.sendEnterKeyEvent(); true }
        else -> false
    }
}
