package unnamed

import android.content.Context
import android.graphics.drawable.GradientDrawable

object RoundedDrawableFactory {
    /** A filled rectangle with the corner radius given in dp. */
    @JvmStatic
    fun createRoundedRect(context: Context, color: Int, radiusDp: Float): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
            cornerRadius = radiusDp * context.resources.displayMetrics.density
        }
}
