/*
 * DiffUtil callback for two SkbMenuEntry lists. Entries count as the same item when their
 * skbMenuMode matches. They count as unchanged only when funName and order also match, so a
 * renamed or reordered entry is reported as a content change of the same item, not as a removal
 * and insertion.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

// 比较两个列表的差异
class ListDiffCallback(private val oldList: List<SkbMenuEntry>, private val newList: List<SkbMenuEntry>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // 通过唯一标识符（这里是skbMenuMode）来判断两个item是否相同
        return oldList!![oldItemPosition].skbMenuMode == newList!![newItemPosition].skbMenuMode
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // 判断两个item的内容是否相同
        return (oldList!![oldItemPosition].funName == newList!![newItemPosition].funName) && (oldList[oldItemPosition].order == newList[newItemPosition].order)
    }
}
