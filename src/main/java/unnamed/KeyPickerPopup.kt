package unnamed

import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.data.theme.ThemeManager
import kotlin.math.roundToInt

/**
 * The symbols that a long press on a key offers (PopupManager.showMenu), in one row of key-wide cells
 * over the key: the first symbol stands over the key, the next ones alternate right and left of it.
 * Dragging the finger picks a cell; lifting it commits the picked symbol (getSelection).
 */
class KeyPickerPopup(
    octGridConfig: Rect,
    onDismiss: (GridLayoutBase) -> Unit,
    val scale: Float,
    val keySize: Int,
    val menus: Array<String>,
) : GridLayoutBase(ImeSdkApplication.context, octGridConfig, { onDismiss(it as GridLayoutBase) }) {

    /** The cell over the key, and the order of the symbols by cell. */
    private val centerColumn = layoutColumns(menus.size, keySize, octGridConfig)
    private val order = buildIndexMap(menus.size, centerColumn)
    private var position = centerColumn

    var offsetX = 0f
        private set
    private var offsetY = 0f

    private val cells = order.map { index ->
        TextView(ctx).apply {
            text = menus[index]
            gravity = Gravity.CENTER
            textSize = 20f * scale
        }
    }

    override val root = LinearLayout(ctx).apply {
        orientation = LinearLayout.HORIZONTAL
        cells.forEach { addView(it, LinearLayout.LayoutParams(keySize, octGridConfig.height().coerceAtLeast(1))) }
    }

    init {
        select(centerColumn)
    }

    private fun select(column: Int) {
        position = column.coerceIn(0, menus.size - 1)
        val theme = ThemeManager.currentTheme()
        cells.forEachIndexed { i, cell ->
            cell.setBackgroundColor(if (i == position) theme.getAccentColor() else theme.keyPressedColor())
            cell.setTextColor(if (i == position) Color.WHITE else theme.keyTextColor())
        }
    }

    override fun getItemCount(): Int = menus.size

    /** A drag of [progress] pixels moves the pick by whole cells from the one over the key. */
    override fun setProgress(progress: Float) {
        select(centerColumn + (progress / keySize).roundToInt())
    }

    /** [x] and [y] are the finger's offset from where it went down. */
    override fun handleTouch(x: Float, y: Float): Boolean {
        val column = centerColumn + (x / keySize).roundToInt()
        select(column)
        return column in 0 until menus.size
    }

    override fun getSelection(): Pair<*, *> = Pair(KeyKind.Text, menus[order[position]])

    // The drag tracker of CandidateGestureListener: it moves the pick with the finger.
    fun offsetY(): Float = offsetY

    fun moveBy(dx: Float, dy: Float) {
        offsetX += dx
        offsetY += dy
        handleTouch(offsetX, offsetY)
    }
}
