/*
 * Shows candidate items as text labels in RecyclerView rows and passes label taps, with the row's
 * current position, to an optional itemClickListener. The holder gets a reference to this adapter
 * when it is created. selectedIndex is set once during construction and again on each
 * refreshSelectedIndex call.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.luck.inputcore.core.CandidateListItem
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.ThemeManager

class CandidateAdapter(context: Context) :
    RecyclerView.Adapter<GridItemViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * This is a plain var, so assigning a new list does not notify the RecyclerView; the caller
     * has to trigger the refresh.
     */
    var candidates: List<CandidateListItem> = emptyList()
    /**
     * Read once at construction, so a later theme change does not reach this adapter instance.
     */
    val themeColor = ThemeManager.current().themeColor
    var selectedIndex: Int = 0
        private set
    var itemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridItemViewHolder {
        val v = inflater.inflate(R.layout.sdk_item_recyclerview_candidates, parent, false)
        return GridItemViewHolder(this, v)
    }

    override fun onBindViewHolder(holder: GridItemViewHolder, position: Int) {
        // A position past the list's end leaves the holder with its old text and click listener.
        val item = candidates.getOrNull(position)
        item?.run {
            holder.label.text = this.text
            holder.label.setOnClickListener { view ->
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) itemClickListener?.onItemClick(
                    this@CandidateAdapter,
                    view,
                    pos
                )
            }
        }

    }

    override fun getItemCount(): Int {
        return candidates.size
    }

    fun refreshSelectedIndex() {
        this.selectedIndex = KeyboardLayout.instance!!.keyFontSize
    }

    /**
     * KeyboardLayout.instance must be set before this adapter is built, or the !! throws here.
     */
    init {
        refreshSelectedIndex()
    }
}
