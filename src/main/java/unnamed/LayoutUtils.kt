/*
 * Returns the display metrics of the layout's context; the layoutType argument has no effect on
 * the result.
 */
package unnamed

import android.util.DisplayMetrics
import android.widget.LinearLayout

object LayoutUtils {

    /** 获取屏幕显示参数 */
    @JvmStatic
    fun getDisplayMetrics(layout: LinearLayout, layoutType: String): DisplayMetrics {
        return layout.context.resources.displayMetrics
    }
}
