/*
 * Provides drag-only reordering for FunctionPanel's funItems. Items can move in all four
 * directions and cannot be swiped. Because long-press drag is disabled, a drag has to be started
 * explicitly through ItemTouchHelper.startDrag. Each move step updates the list, notifies the
 * adapter and then writes every item's index to the database.
 */
package unnamed

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.solravex.imemodule.database.DataBaseKT

import java.util.Collections

class FunItemTouchCallback(private val adapter: FunctionPanel) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Allowing all four directions lets items move across rows and columns, not just along a
        // single line.
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        val swipeFlags = 0 // 禁用滑动删除功能
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        oldHolder: RecyclerView.ViewHolder,
        targetHolder: RecyclerView.ViewHolder
    ): Boolean {
        val fromPosition = oldHolder.bindingAdapterPosition
        val toPosition = targetHolder.bindingAdapterPosition

        // Adjacent swaps shift every item in between by one place instead of exchanging only the
        // two ends. For example, moving 1→4 swaps (1,2), (2,3), (3,4): the dragged item lands at 4
        // and the old items 2..4 each move up to 1..3.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(adapter.funItems, i, i + 1)
            }
        } else {
            // Moving toward the start works the other way. For example, 4→1 swaps (4,3), (3,2),
            // (2,1).
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(adapter.funItems, i, i - 1)
            }
        }

        // 通知 Adapter 更新
        adapter.adapter?.notifyItemMoved(fromPosition, toPosition)

        // ItemTouchHelper calls onMove for every step of a drag, so each step rewrites the stored
        // index of every item. The stored order therefore always matches the list.
        for ((index, item) in adapter.funItems.withIndex()) {
            DataBaseKT.instance.dao5.update(SkbFunction(item.skbMenuMode.name, 0, index))
        }

        // Returning true tells ItemTouchHelper that the move has been applied.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // 不执行任何操作
    }

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun canDropOver(
        recyclerView: RecyclerView,
        current: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Any target accepts a drop, so no position is excluded.
        return true
    }
}
