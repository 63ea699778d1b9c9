package unnamed

import android.os.Handler
import android.view.MotionEvent
import android.view.View

/** 帮润色's send key: dims on press, and on release sends the editor's enter action. */
class EnterKeyTouchListener(val container: BangRunseContainer) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean = when (event.action) {
        MotionEvent.ACTION_DOWN -> {
            v.alpha = 0.5f
            KeyFeedback.playSound(FeedbackStyle.Return)
            KeyFeedback.playHaptic(v)
            Handler().postDelayed(ViewAlphaResetRunnable(v), 100L)
            true
        }
        MotionEvent.ACTION_UP -> {
            container.host.service.sendEnterKeyEvent()
            true
        }
        else -> false
    }
}
