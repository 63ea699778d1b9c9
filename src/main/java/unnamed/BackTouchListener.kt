package unnamed

import android.view.MotionEvent
import android.view.View

/** 帮润色's delete key: a press plays the delete sound, the release deletes one character. */
class BackTouchListener(val container: BangRunseContainer) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean = when (event.action) {
        MotionEvent.ACTION_DOWN -> {
            KeyFeedback.playSound(FeedbackStyle.Delete)
            KeyFeedback.playHaptic(v)
            true
        }
        MotionEvent.ACTION_UP -> {
            container.pressDeleteKey(v)
            true
        }
        else -> false
    }
}
