/*
 * Keeps one view highlighted in the popup: a click restores the previous selection's normal
 * background, gives the clicked view the pressed one and records it.
 */
package unnamed

import android.graphics.drawable.GradientDrawable
import android.view.View

class SearchClickListener(
    private val owner: MembershipPopup,
    private val normalDrawable: GradientDrawable,
    private val pressedDrawable: GradientDrawable
) : View.OnClickListener {
    override fun onClick(v: View?) {
        KeyFeedback.playSound(FeedbackStyle.Standard)
        KeyFeedback.playHaptic(v!!)
        owner.selectedView?.background = normalDrawable
        v!!.background = pressedDrawable
        owner.selectedView = v
    }
}
