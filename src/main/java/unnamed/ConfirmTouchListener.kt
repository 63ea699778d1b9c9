package unnamed

import android.os.Handler
import android.view.MotionEvent
import android.view.View

/**
 * Touch listener for the confirm key: dims the key when touched, plays feedback on press
 * and sends an enter key event on release.
 */
class ConfirmTouchListener(
    val controller: BangHuifuKeyboard,
) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                view.alpha = 0.5f
                // The no-argument Handler posts to the current thread's looper. After 100 ms it
                // restores the dim.
                Handler().postDelayed(AlphaResetRunnable(view), 100)
                KeyFeedback.playSound(FeedbackStyle.Return)
                KeyFeedback.playHaptic(view)
                // Consuming ACTION_DOWN is what lets this listener receive the later ACTION_UP.
                return true
            }
            MotionEvent.ACTION_UP -> {
                view.alpha = 0.5f
                Handler().postDelayed(AlphaResetRunnable(view), 100)
                controller.inputView.run {
                    // The mode is set before the enter event is sent.
                    currentMode = ImeState.BANGHUIFU
                    imeService.sendEnterKeyEvent()
                }
                return true
            }
        }
        // Other actions, such as move and cancel, are left unhandled.
        return false
    }
}
