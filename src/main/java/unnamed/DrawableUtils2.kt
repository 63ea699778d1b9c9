/*
 * Helpers that convert dp to pixels and build solid rounded-rectangle or oval GradientDrawables,
 * with an optional outline variant that builds on the plain rounded one. The DrawableUtils2 object
 * forwards to the same helpers for callers that use the object name.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.GradientDrawable

fun Context.dpToPx(dp: Int): Int {
    // The product is truncated, not rounded: 3dp at density 2.625 gives 7.875, so 7px.
    return (dp * resources.displayMetrics.density).toInt()
}

fun createRoundedDrawable(context: Context, color: Int, cornerDp: Int): GradientDrawable {
    return GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(color)
        cornerRadius = context.dpToPx(cornerDp).toFloat()
    }
}

/** The same, with a 1dp outline in strokeColor when one is given. */
fun createRoundedDrawable(color: Int, cornerDp: Int, context: Context, strokeColor: Int?): GradientDrawable {
    return createRoundedDrawable(context, color, cornerDp).apply {
        // A null strokeColor leaves the drawable without any outline.
        strokeColor?.let { setStroke(context.dpToPx(1), it) }
    }
}

/**
 * Without the new JVM name this would clash with the Context.dpToPx extension, which also compiles
 * to a static dpToPx(Context, int).
 */
@JvmName("dpToPxOf")
fun dpToPx(context: Context, dp: Int): Int = context.dpToPx(dp)

/** The helpers above as ScenePickerView names them, DrawableUtils2.x. */
object DrawableUtils2 {
    fun dpToPx(context: Context, dp: Int): Int = context.dpToPx(dp)

    fun createRoundedDrawable(context: Context, color: Int, cornerDp: Int): GradientDrawable =
        unnamed.createRoundedDrawable(context, color, cornerDp)
}

fun createOvalDrawable(color: Int): GradientDrawable {
    return GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(color)
    }
}
