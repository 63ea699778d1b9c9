/*
 * Dims the clicked view with sound and haptic feedback, then switches to CapturePrivacy, sets
 * MiaoyuTracker.enabled and switches to Capture.
 */
package unnamed

import android.os.Handler
import android.view.View

class SearchClickListener3(val p: CapturePrivacyPanel) : View.OnClickListener {

    override fun onClick(v: View?) {
        v!!.alpha = 0.5F
        KeyFeedback.playSound(FeedbackStyle.Standard)
        KeyFeedback.playHaptic(v)
        Handler().postDelayed(ViewAlphaResetRunnable3(v), 100)

        p.menuHost.switchMenu(MenuMode.CapturePrivacy, "")
        MiaoyuTracker.enabled = true
        p.menuHost.switchMenu(MenuMode.Capture, "")
    }
}
