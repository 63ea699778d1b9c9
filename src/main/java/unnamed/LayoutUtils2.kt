/*
 * Converts dp to pixels by passing the layout's context to DensityUtil.dpToPx.
 */
package unnamed

import android.widget.LinearLayout

object LayoutUtils2 {
    fun dpToPixels(layout: LinearLayout, message: String, dp: Int): Int {
        return DensityUtil.dpToPx(layout.context, dp)
    }
}
