/*
 * Adapts mDatas for a RecyclerView, showing each string in a TextViewHolder and converting
 * full-width characters to half-width forms while binding. The current theme style is read once at
 * construction and is exposed through getThemeStyle.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.ThemeManager

class SymbolListAdapter(
    context: Context?,
    private val mDatas: Array<out String?>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * Read once, so a theme change after construction is not reflected by this adapter.
     */
    private val themeStyle = ThemeManager.getInstance().getCurrentStyle()

    companion object {

        @JvmStatic
        fun getThemeStyle(adapter: SymbolListAdapter): Int {
            return adapter.themeStyle
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.sdk_item_list_alpha_symbol_noraml, parent, false)


        return TextViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates TextViewHolder instances.
        val textViewHolder = holder as TextViewHolder
        // A null entry sets null text. Full-width characters in U+FF01 to U+FF5E shift down by
        // 0xFEE0, so U+FF21 becomes 'A' (0x41). The ideographic space becomes a plain space, and
        // the ideographic full stop becomes its half-width form.
        textViewHolder.textView.text = mDatas[position].let { s ->
            s?.map { c ->

                if (c == '\u3000') {
                    ' '
                } else if (c == '\u3002') {
                    '\uFF61'
                } else if (c in '\uFF01'..<'\uFF5F') {
                    (c - 0xfee0)
                } else
                    c
            }?.toCharArray()?.let { String(it) }
        }

    }

    override fun getItemCount(): Int {
        return mDatas.size
    }
}
