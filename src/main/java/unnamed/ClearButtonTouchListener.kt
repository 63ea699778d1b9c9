/*
 * Handles touches on the keyboard's clear button. On press it plays the key sound and vibration
 * and briefly dims the button. On release it dims the button again and clears the input through
 * the controller's inputHost.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Handler
import android.view.MotionEvent
import android.view.View

/**
 * 鍵盤清空按鈕 OnTouchListener。
 *
 * 功能：按下時播放按鍵音效與震動並給予視覺反饋，抬起時清空輸入。
 *
 * @property controller 鍵盤控制器實例
 */
class ClearButtonTouchListener(val controller: BangHuifuKeyboard) : View.OnTouchListener {

    /**
     * 處理觸控事件。
     *
     * @param v 被觸控的 View
     * @param event 觸控事件
     * @return true 表示已消費事件，false 表示未處理
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 按下時播放音效與震動並給予視覺反饋
                KeyFeedback.playSound(KeySoundType.Standard)
                KeyFeedback.playHaptic(v)
                v.alpha = 0.5f
                // The button is dimmed to half alpha for 100 ms. Handler() binds to the calling
                // thread's looper, which is the UI thread for touch callbacks.
                Handler().postDelayed({ v.alpha = 1f }, 100L)
                // Returning true on DOWN lets the view receive the matching UP. Every other action
                // returns false.
                true
            }
            MotionEvent.ACTION_UP -> {
                // 抬起時清空輸入
                v.alpha = 0.5f
                Handler().postDelayed({ v.alpha = 1f }, 100L)
                // Any exception from clearing is swallowed, so the release is still reported as
                // consumed.
                try {
                    controller.inputHost.clear()
                } catch (e: Exception) {
                    // 靜默失敗
                }
                true
            }
            else -> false
        }
    }
}
