package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.R

class CandidateMenuViewHolder(adapter: CandidateMenuAdapter, view: View) :
    RecyclerView.ViewHolder(view) {
    val titleText: TextView?
    val icon: ImageView?

    init {
        icon = itemView.findViewById<ImageView>(R.id.candidates_menu_item)
        titleText = itemView.findViewById<TextView>(R.id.candidates_menu_item_text)
        // Width and height both use getItemMaxWidth, so items are square. itemView must already
        // have layout params.
        val lp: ViewGroup.LayoutParams = itemView.layoutParams
        lp.width = getItemMaxWidth(adapter)
        lp.height = getItemMaxWidth(adapter)
    }
}

/** A toolbar row is square: as wide as the bar is high, and never wider than the adapter allows. */
fun getItemMaxWidth(adapter: CandidateMenuAdapter): Int =
    minOf(adapter.itemMaxWidth, KeyboardLayout.instance.candidatesBarHeight)
