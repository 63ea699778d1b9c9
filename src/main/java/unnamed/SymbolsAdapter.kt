/*
 * RecyclerView adapter that shows symbol strings and passes each tap, with the string and its
 * position, to onClickSymbol. The list is supplied through items, and a null list shows no rows. A
 * small sub label appears only under some symbols, depending on the mode, kind and the tips
 * setting.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.R
import kotlin.NoWhenBranchMatchedException

class SymbolsAdapter(
    context: Context,
    val viewType: EmojiMenuMode,
    val kind: Int,
    val onClickSymbol: (String, Int) -> Unit,
) :
    RecyclerView.Adapter<EmojiViewHolder>() {

    var items: List<String>? = null
    /**
     * Read once when the adapter is built, so a later change of the half-width tips setting only
     * takes effect in a new adapter.
     */
    private val keyboardLayout = ServiceHolder.getService().shortcutPrefs.halfWidthSymbolsTipsSetting.readValue() as KeyboardLayoutState
    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): EmojiViewHolder {
        val viewHolder = EmojiViewHolder(
                this, inflater.inflate(R.layout.sdk_item_recyclerview_symbols_emoji, parent, false))
        return viewHolder
    }

    override fun onBindViewHolder(holder: EmojiViewHolder, i: Int) {
        // Expects items to be non-null whenever rows exist.
        val str = items!![i]
        holder.gvItem.text = str
        // The sub label is only shown for a single ASCII punctuation character
        val default =
            if (viewType == EmojiMenuMode.Symbol) {
                // Ordinal 0 shows the label for any single space or ASCII punctuation character,
                // so "," shows it and "ab" does not. Ordinal 1 does the same only when kind is 0,
                // and ordinal 2 always hides it.
                when (keyboardLayout.ordinal) {
                    0 -> if (str != null && str.length == 1 && (str[0] in ' '..'/' || str[0] in ':'..'@' || str[0] in '['..'`' || str[0] in '{'..'~')) View.VISIBLE else View.GONE

                    1 -> if (kind == 0 && str != null && str.length == 1 && (str[0] in ' '..'/' || str[0] in ':'..'@' || str[0] in '['..'`' || str[0] in '{'..'~')) View.VISIBLE else View.GONE

                    2 -> View.GONE

                    else -> throw NoWhenBranchMatchedException()
                }
            } else View.GONE

        holder.subItem.visibility = default
        // The click handler reads items again at click time, using the bound position.
        holder.gvItem.setOnClickListener { view ->
            onClickSymbol(items!![i], i)
        }
    }

    override fun getItemCount(): Int {
        return if (items != null) {
            items!!.size
        } else {
            0
        }
    }
}
