package unnamed

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** Rounds the search result's VIP blur to the corners of the result's card (8dp). */
class BlurOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, view.resources.displayMetrics.density * 8)
    }
}
