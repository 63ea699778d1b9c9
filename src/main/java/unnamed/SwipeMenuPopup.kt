package unnamed

import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.widget.TextView
import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.data.theme.ThemeManager
import kotlin.math.abs

/**
 * The one action that a long press on a function key offers (PopupManager.showPopupView): 🌐, the
 * English spelling mode, 换行, or on delete 上滑清空 / 下滑还原. The vertical ones are picked while
 * the finger stays on them; delete's (not vertical) is picked by swiping up to clear, or down to
 * restore. Lifting the finger commits the picked action (getSelection).
 */
class SwipeMenuPopup(
    octGridConfig: Rect,
    onDismiss: (GridLayoutBase) -> Unit,
    val scale: Float,
    val keySize: Int,
    val isVertical: Boolean,
    val firstMenuItem: Pair<*, String>,
) : GridLayoutBase(ImeSdkApplication.context, octGridConfig, { onDismiss(it as GridLayoutBase) }) {

    private var selected = false

    private val cellWidth = keySize.coerceAtLeast(octGridConfig.width())

    override val root = TextView(ctx).apply {
        text = firstMenuItem.second
        gravity = Gravity.CENTER
        textSize = 16f * scale
        layoutParams = android.view.ViewGroup.LayoutParams(cellWidth, octGridConfig.height().coerceAtLeast(1))
        minWidth = cellWidth
        minHeight = octGridConfig.height()
    }

    init {
        layoutColumns(1, cellWidth, octGridConfig)
        select(isVertical)
    }

    private fun select(pick: Boolean) {
        selected = pick
        val theme = ThemeManager.currentTheme()
        root.setBackgroundColor(if (pick) theme.getAccentColor() else theme.keyPressedColor())
        root.setTextColor(if (pick) Color.WHITE else theme.keyTextColor())
    }

    override fun getItemCount(): Int = 1

    /** A vertical swipe step: up (positive) picks 清空, down (negative) picks 还原. */
    override fun setProgress(progress: Float) {
        select(if (firstMenuItem.first == KeyKind.Revertl) progress < 0 else progress > 0)
    }

    /** The finger's offset from where it went down: a vertical popup is picked while it stays on it. */
    override fun handleTouch(x: Float, y: Float): Boolean {
        if (isVertical) select(abs(x) <= cellWidth && abs(y) <= bounds.height() * 2)
        return selected
    }

    override fun getSelection(): Pair<*, *> =
        if (selected) Pair(firstMenuItem.first, firstMenuItem.second) else Pair(KeyKind.None, "")
}
