/*
 * Grid base: layoutColumns picks the column aligned with bounds and sets horizontalOffset, while
 * buildIndexMap numbers cells outward from a center.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import splitties.views.dsl.core.Ui
import kotlin.math.max
import kotlin.math.roundToInt

/** 宫格选择基类 - 提供宫格通用的布局计算 */
abstract class GridLayoutBase(
  final override val ctx: Context,
  val bounds: Rect,
  val onDismissSelf: (Any?) -> Unit,
) : Ui {

  var horizontalOffset = 0

  abstract fun getItemCount(): Int
  abstract fun setProgress(progress: Float)
  abstract fun getSelection(): Pair<*, *>
  abstract fun handleTouch(x: Float, y: Float): Boolean

  /** 根据左右可用空间计算中心列索引，并更新水平偏移 */
  fun layoutColumns(itemCount: Int, cellWidth: Int, bounds: Rect): Int {
    val leftGap = bounds.left
    // Right room is the keyboard width minus bounds.right, floored at 0; the shared KeyboardLayout
    // is created here if it is absent.
    val rightGap = max((KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }).keyboardWidth - bounds.right, 0)
    var columnIndex = (itemCount - 1) / 2
    // With 5 cells 100 px wide and leftGap 150, the index starts at 2 and drops to 1.
    while (cellWidth * columnIndex > leftGap) columnIndex--
    while ((itemCount - columnIndex - 1) * cellWidth > rightGap) columnIndex++
    horizontalOffset = (bounds.width() - cellWidth) / 2 - cellWidth * columnIndex
    // Only cells more than 5 px wider than bounds get the offset pinned to whichever side lacks
    // half the excess.
    val delta = cellWidth - bounds.width()
    if (delta > 5) {
      if (leftGap < delta / 2) horizontalOffset = leftGap
      if (rightGap < delta / 2) horizontalOffset = bounds.width() - cellWidth * columnIndex - cellWidth
    }
    return columnIndex
  }

  companion object {
    /**
     * 以 center 为起点向两侧交替编号
     * @return result[i] = 位置 i 的顺序号
     */
    @JvmStatic
    fun buildIndexMap(size: Int, center: Int): IntArray {
      // center must lie in 0 until size; size 5 with center 1 yields [2, 0, 1, 3, 4], taking the
      // right side first.
      val result = IntArray(size)
      result[center] = 0
      var order = 1
      for (i in 1..<size * 2) {
        val sign = if (i % 2 == 0) -1 else 1
        val index = center + sign * (i / 2f).roundToInt()
        if (index in 0..<size) result[index] = order++
      }
      return result
    }
  }
}
