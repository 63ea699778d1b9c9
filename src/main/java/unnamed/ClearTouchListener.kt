package unnamed

import android.os.Handler
import android.view.MotionEvent
import android.view.View

/** 帮润色's clear key: dims on press, and on release clears the editor's text. */
class ClearTouchListener(val container: BangRunseContainer) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean = when (event.action) {
        MotionEvent.ACTION_DOWN -> {
            v.alpha = 0.5f
            KeyFeedback.playSound(FeedbackStyle.Standard)
            KeyFeedback.playHaptic(v)
            Handler().postDelayed(ViewAlphaResetRunnable(v), 100L)
            true
        }
        MotionEvent.ACTION_UP -> {
            container.host.clear()
            true
        }
        else -> false
    }
}
