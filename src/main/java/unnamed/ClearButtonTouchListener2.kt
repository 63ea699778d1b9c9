/*
 * Gives the clear button press feedback and clears the panel's host when the finger lifts. A press
 * dims the view to half opacity, then after 100 ms fades it back to full opacity over 500 ms. A
 * release dims it again, plays the standard key sound and haptic, and schedules the same fade
 * back.
 */
package unnamed

import android.os.Handler
import android.view.MotionEvent
import android.view.View

/**
 * 清空按钮触摸监听器
 *
 * 处理清空按钮的触摸交互：
 * - ACTION_DOWN：按钮变为半透明，100ms 后恢复
 * - ACTION_UP：按钮变为半透明并播放按键反馈，100ms 后恢复，然后执行清空
 */
class ClearButtonTouchListener2(private val panel: HuaShuPanel) : View.OnTouchListener {
    /**
     * @param view 当前视图
     * @param event 当前触摸事件
     * @return 是否消费事件
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Any other action, such as MOVE or CANCEL, returns false and so is not consumed here.
        when (event.action) {
            // 按下：按钮变为半透明
            MotionEvent.ACTION_DOWN -> {
                view.alpha = 0.5f
                // 延时 100ms 后，执行淡入动画
                Handler().postDelayed({
                    val at = view.animate()
                    at.alpha(1.0f)
                    at.setDuration(500)
                }, 100)
                return true
            }

            MotionEvent.ACTION_UP -> {
                view.alpha = 0.5f
                KeyFeedback.playSound(KeySoundType.Standard)
                KeyFeedback.playHaptic(view)

                Handler().postDelayed({
                    val at = view.animate()
                    at.alpha(1.0f)
                }, 100)

                // The clear runs at once, before the delayed fade starts; any exception it throws
                // is caught, and the touch still counts as handled.
                try {
                    // 执行清空
                    panel.host.clear()
                } catch (e: Exception) {
                } finally {
                }
                return true
            }
        }
        return false
    }
}
