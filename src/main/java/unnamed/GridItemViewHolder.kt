/*
 * Holds a grid cell's TextView and styles it once, from the adapter, when the holder is created.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.R

class GridItemViewHolder(c: CandidateAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val label: TextView = view.findViewById<TextView>(R.id.gv_item)!!

    init {
        label.setTextColor(c.themeColor)
        // The adapter's selectedIndex is passed through pxToDp and the result is used as the text
        // size.
        label.textSize = pxToDp(c.selectedIndex)
    }
}
