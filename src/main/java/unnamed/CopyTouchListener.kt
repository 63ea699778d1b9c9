/*
 * Handles touches on a paste key. On press it runs the container's detach callback, plays sound
 * and haptic feedback and dims the key; on release it pastes. It returns false for every other
 * action.
 */
package unnamed

import android.os.Handler
import android.view.MotionEvent
import android.view.View

class CopyTouchListener(val outerRef: BangRunseContainer) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.getAction()) {
            MotionEvent.ACTION_DOWN -> {
                // 执行按下回调
                outerRef.detachCallback.run()

                // 播放音效和震动
                KeyFeedback.playSound(FeedbackStyle.Standard)
                KeyFeedback.playHaptic(v!!)

                // 视觉反馈 - 透明度变化
                v.setAlpha(0.5f)

                // The no-argument Handler posts on the current thread's looper, restoring the
                // alpha 100 ms later.
                Handler().postDelayed(ViewAlphaResetRunnable4(v), 100)
                return true
            }

            MotionEvent.ACTION_UP -> {
                // 释放按键
                outerRef.pasteFromClipboard(v)
                return true
            }
        }
        return false
    }
}
