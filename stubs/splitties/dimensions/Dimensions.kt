// Stand-in for splitties-dimensions (com.louiscad.splitties, not served by the registries here):
// dp and dip, the dp-to-pixel conversions that the keyboard's views call, from the display density.
package splitties.dimensions

import android.content.Context
import android.view.View

/** Pixels for [value] dp, truncated: 10 dp at density 2.75 gives 27. */
fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun Context.dp(value: Float): Float = value * resources.displayMetrics.density

fun View.dp(value: Int): Int = context.dp(value)

fun View.dp(value: Float): Float = context.dp(value)

fun View.dip(value: Int): Int = context.dp(value)
