/*
 * Sets up one symbol cell's two text views. Both take the current theme color, and the main view's
 * size comes from EmojiHolderStore's font size. When the adapter shows Emojicon with kind 1 and
 * Flexbox is supported, the cell also gets a fixed width, margins, padding and a background, laid
 * out three per row.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.ThemeManager

class EmojiViewHolder(adapter: SymbolsAdapter, v: View) :
    RecyclerView.ViewHolder(v) {
    val gvItem: TextView = v.findViewById(R.id.gv_item)!!
    val subItem: TextView

    init {
        gvItem.setTextColor(ThemeManager.current().themeColor)
        // The stored px size is converted first, and TextView.textSize is read as sp. Emojicon
        // cells are scaled to 90%, so a converted 20 becomes 18.
        gvItem.textSize =
            DpUtils.pxToDp(EmojiHolderStore.instance.fontSize).toFloat() * (if (adapter.viewType != EmojiMenuMode.Emojicon) 1f else 0.9f)
        subItem = v.findViewById<TextView>(R.id.tv_Sdb)!!
        subItem.setTextColor(ThemeManager.current().themeColor)
        if (adapter.viewType == EmojiMenuMode.Emojicon && adapter.kind == 1) {
            if (FlexboxSupport.supportsFlexbox()) {
                // The cast works only when the RecyclerView uses a FlexboxLayoutManager. Any other
                // layout manager's params throw here.
                val params =
                    v.getLayoutParams() as FlexboxLayoutManager.LayoutParams
                // three items per row
                params.width =
                    (EmojiHolderStore.instance.screenWidth - (18 * v.context.getResources().displayMetrics.density).toInt()) / 3
                params.setMargins(
                    ((3 * v.context.getResources().displayMetrics.density).toInt()),
                    ((3 * v.context.getResources().displayMetrics.density).toInt()),
                    ((3 * v.context.getResources().displayMetrics.density).toInt()),
                    ((3 * v.context.getResources().displayMetrics.density).toInt())
                )
                gvItem.setPadding(
                    ((5 * v.context.getResources().displayMetrics.density).toInt()),
                    ((10 * v.context.getResources().displayMetrics.density).toInt()),
                    ((5 * v.context.getResources().displayMetrics.density).toInt()),
                    ((10 * v.context.getResources().displayMetrics.density).toInt())
                )
                v.setBackgroundResource(R.drawable.shape_emojicon_background)
            }
        }
    }
}
