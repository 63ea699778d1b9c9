package unnamed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.ThemeManager

class TextViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val textView: TextView = view.findViewById(R.id.gv_item)!!

    init {

        textView.setTextColor(ThemeManager.getInstance().textColor())
        // The setting is held in pixels and converted first, since textSize takes scaled units.
        textView.textSize = DpUtils.pxToDp(KeyboardLayout.getInstance().keyFontSize)
    }

    /**
     * A row of the side symbol list. The text colour comes from the adapter, so every row shares
     * it.
     */
    constructor(adapter: SymbolListAdapter, view: View) : this(view) {
        textView.setTextColor(SymbolListAdapter.getThemeStyle(adapter))
    }
}
