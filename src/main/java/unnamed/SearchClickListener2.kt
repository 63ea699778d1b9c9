/*
 * On click, dims the view briefly with sound and haptic feedback. It then switches the input view
 * to the capture privacy menu and clears the capture request, token and session generation before
 * ending capture.
 */
package unnamed

import android.os.Handler
import android.view.View

class SearchClickListener2(val outerRef: SearchPanel) : View.OnClickListener {
    public override fun onClick(v: View?) {
        // 视觉反馈 - 透明度变化
        v!!.setAlpha(0.5f)
        // 播放音效和震动
        KeyFeedback.playSound(FeedbackStyle.Standard)
        KeyFeedback.playHaptic(v)

        Handler().postDelayed(RestoreAlphaRunnable2(v), 100)

        outerRef.inputView.switchSkbMenuMode(MenuMode.CapturePrivacy, "")
        val inputView = outerRef.inputView
        inputView.captureRequest = null
        inputView.captureToken = ""
        inputView.sessionGeneration = Long.Companion.MIN_VALUE
        inputView.endCapture(true)
    }
}
