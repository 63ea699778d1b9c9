package unnamed

import android.view.KeyEvent
import com.solravex.imemodule.application.ImeSdkApplication

// dp转px
fun dpToPx(dp: Int): Int {
    // 屏幕密度 1.5  1.75 2  3  3.5
    val density = ImeSdkApplication.context.resources.displayMetrics.density

    // Adding 0.5 before truncating rounds to nearest; e.g. 10 dp at density 1.75 gives 17.5 + 0.5
    // = 18 px.
    return (dp * density + 0.5f).toInt()
}

// px转dp
fun pxToDp(px: Int): Float {
    val density = ImeSdkApplication.context.resources.displayMetrics.density
    return (px / density + 0.5f)
}

fun setKeyboardKey(keyItem: KeyItem?) {
    // 播放键盘声音
    val feedbackType = when (keyItem?.code) {
        KeyEvent.KEYCODE_DEL -> FeedbackStyle.Delete
        KeyEvent.KEYCODE_SPACE -> FeedbackStyle.SpaceBar
        KeyEvent.KEYCODE_ENTER -> FeedbackStyle.Return
        else -> FeedbackStyle.Standard
    }
    KeyFeedback.playSound(feedbackType)
}

fun reset() {
    // Passing null plays the standard sound, since no key code matches.
    setKeyboardKey(null)
}

fun clearInputView(
    inputView: InputView?,
) {

    // 添加震动反馈
    KeyFeedback.playHaptic(inputView!!)
}
