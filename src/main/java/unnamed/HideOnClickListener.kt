package unnamed

import android.os.Handler
import android.view.View

// OnClickListener that gives click feedback and hides a target view
class HideOnClickListener(private val hideTarget: View) : View.OnClickListener {
    override fun onClick(view: View) {
        val clickedView = view
        clickedView.alpha = 0.5f
        KeyFeedback.playSound(FeedbackStyle.Standard)
        KeyFeedback.playHaptic(clickedView)
        // The target hides at once while ShowViewRunnable runs 100 ms later; Handler() uses the
        // calling thread's looper.
        Handler().postDelayed(ShowViewRunnable2(clickedView), 100L)
        hideTarget.visibility = View.GONE
    }
}
