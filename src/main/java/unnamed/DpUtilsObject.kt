package unnamed

import com.solravex.imemodule.application.ImeSdkApplication

// dp转px
fun dpToPx(dp: Int): Int {
    // 屏幕密度 1.5  1.75 2  3  3.5
    val density = ImeSdkApplication.context.resources.displayMetrics.density

    // Adding 0.5 before truncating rounds to nearest; e.g. 10 dp at density 1.75 gives 17.5 + 0.5
    // = 18 px.
    return (dp * density + 0.5f).toInt()
}

// px转dp
fun pxToDp(px: Int): Float {
    val density = ImeSdkApplication.context.resources.displayMetrics.density
    return (px / density)
}

/**
 * The dp helpers as the callers name them, DpUtils.x (static for Java).
 */
object DpUtils {
    @JvmStatic
    fun dpToPx(dp: Int): Int = unnamed.dpToPx(dp)

    @JvmStatic
    fun dp2px(dp: Int): Int = unnamed.dpToPx(dp)

    @JvmStatic
    fun pxToDp(px: Int): Float = unnamed.pxToDp(px)

    /** A text size in pixels as the sp that TextView.textSize takes. */
    @JvmStatic
    fun toTextSize(px: Int): Float {
        val metrics = ImeSdkApplication.context.resources.displayMetrics
        return px / (metrics.density * ImeSdkApplication.context.resources.configuration.fontScale)
    }

    /** Plays the key sound for the key; null plays the standard one. */
    @JvmStatic
    fun setKeyboardKey(keyItem: KeyItem?) = unnamed.setKeyboardKey(keyItem)

    @JvmStatic
    fun playKeySound(keyItem: KeyItem?) = unnamed.setKeyboardKey(keyItem)

    @JvmStatic
    fun setPendingAction(keyItem: KeyItem?) = unnamed.setKeyboardKey(keyItem)
}
