/*
 * Resets the panel's pressure on each press. A scroll then does one of two things: if a labelled
 * key's output is pending, it drags the preview tracker; otherwise it hands the gesture to the
 * panel's shared move handler.
 */
package unnamed

import android.view.GestureDetector
import android.view.MotionEvent

class CandidateGestureListener(val panel: BaseKeyboardView) : GestureDetector.SimpleOnGestureListener() {
    override fun onDown(e: MotionEvent): Boolean {
        panel.pressure = 0f
        return super.onDown(e)
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // While a labelled key is pending, dragging moves the preview instead of scrolling
        if (panel.outputPending && panel.currentKey?.label?.isNotBlank() == true) {
            val dx = e2.x - e1!!.x
            val dy = e2.y - e1.y
            panel.previewController.dragTracker?.let {
                // This passes the gap between the total drag since the press and the tracker's
                // current offset. For example, a total drag of 30 with an offset of 20 moves it by
                // 10.
                it.moveBy(dx - it.offsetX, dy - it.offsetY())
            }
            return true
        }
        BaseKeyboardView._handleMove(panel, e1, e2, distanceX, distanceY)
        return true
    }
}
