/*
 * Free functions that play a click sound or a vibration for a key press.
 */
package unnamed

import android.view.KeyEvent
import com.solravex.imemodule.application.ImeSdkApplication

fun setKeyboardKey(keyItem: KeyItem?) {
    // 播放键盘声音
    val feedbackType = when (keyItem?.code) {
        KeyEvent.KEYCODE_DEL -> FeedbackStyle.Delete
        KeyEvent.KEYCODE_SPACE -> FeedbackStyle.Space
        KeyEvent.KEYCODE_ENTER -> FeedbackStyle.Return
        else -> FeedbackStyle.Standard
    }
    KeyFeedback.playSound(feedbackType)
}

fun reset() {
    setKeyboardKey(null)
}

fun clearInputView(
    inputView: InputView?,
) {

    // 添加震动反馈
    KeyFeedback.playHaptic(inputView!!)
}
