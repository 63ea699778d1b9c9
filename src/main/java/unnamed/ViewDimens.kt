/*
 * Extension converting dp to pixels with the FrameLayout's own context.
 */
package unnamed

import android.widget.FrameLayout

object ViewDimens {
    @JvmStatic
    fun FrameLayout.dpToPx(tag: String, dp: Int): Int {
        return ScreenUnits.dpToPx(context,dp)
    }
}
