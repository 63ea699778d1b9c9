/*
 * Binds candidate words to rows of a RecyclerView strip. A row shows the candidate's text,
 * followed by its comment in smaller type when the two differ. Rows are colored by a 1-based
 * highlight index, and each row's click handler reports the holder's current position. submitList
 * and refreshSelection each rebind the whole list.
 */
package unnamed

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.luck.inputcore.core.CandidateListItem
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.ThemeManager

// 适配器：用于绑定候选词
class CandidateListAdapter(context: Context) : RecyclerView.Adapter<CandidateViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    // 当前的候选词列表（只读副本）
    private var candidates: List<CandidateListItem> = emptyList()

    // 高亮的候选位置（从 1 开始计数）
    var activeIndex = 0

    // 候选项点击回调
    var onItemClickListener: OnItemClickListener? = null

    /*
     * 设置需要高亮显示的候选位置
     *
     * @param c 已知的目标指示点
     */
    fun selectIndex(c: Int) { activeIndex = c }

    /*
     * 通知整个列表重新绑定
     */
    fun refreshSelection() { notifyDataSetChanged() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CandidateViewHolder {
        val v = inflater.inflate(R.layout.sdk_item_recyclerview_candidates_bar, parent, false)
        return CandidateViewHolder(v)
    }

    override fun onBindViewHolder(holder: CandidateViewHolder, position: Int) {
        // A position past the end of the stored list leaves the holder unchanged.
        val item = candidates.getOrNull(position) ?: return
        // A comment (the pinyin) follows the candidate in smaller type.
        holder.textView.text = if (item.comment.isEmpty() || item.comment == item.text) item.text
        else SpannableString(item.text + item.comment).apply {
            // For example, with text "你" and comment "ni", the string is "你ni", and the span from
            // 1 to 3 is drawn at 0.6 size.
            setSpan(RelativeSizeSpan(0.6f), item.text.length, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Because activeIndex is 1-based, 3 highlights position 2, and 0 highlights nothing.
        holder.textView.setTextColor(
            if (activeIndex - 1 == position) ThemeManager.current().highlightTextColor()
            else ThemeManager.current().textColor()
        )
        // The click handler is attached only if a listener exists at bind time. The position is
        // read when the click happens, and clicks on a holder with no position are dropped.
        if (onItemClickListener != null) {
            holder.textView.setOnClickListener { view ->
                val curPos = holder.bindingAdapterPosition
                if (curPos != RecyclerView.NO_POSITION) {
                    onItemClickListener!!.onItemClick(this@CandidateListAdapter, view, curPos)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return candidates.size
    }

    /*
     * 用新的候选词替换当前列表并刷新
     */
    fun submitList(newCandidates: List<CandidateListItem>) {
        // Keeps a copy, so later changes to the caller's list do not affect what is shown.
        candidates = newCandidates.toList()
        notifyDataSetChanged()
    }
}
