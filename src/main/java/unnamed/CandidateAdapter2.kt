package unnamed

import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.R

/**
 * The side symbols of one type on their settings screen, one editable row each, and a blank row
 * at the end where typing adds a symbol (CandidateTextWatcher).
 */
class CandidateAdapter2(val items: MutableList<SideSymbol>, val keyType: String) : RecyclerView.Adapter<SettingRowHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingRowHolder {
        val holder = SettingRowHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_prefix_setting, parent, false) as LinearLayout
        )
        holder.itemView.tag = CandidateTextWatcher(holder, this)
        return holder
    }

    /** The texts are set before the row's watchers are added, so binding a row changes no symbol. */
    override fun onBindViewHolder(holder: SettingRowHolder, position: Int) {
        val item = items.getOrNull(position)
        val watcher = holder.itemView.tag as CandidateTextWatcher
        holder.valueInput.removeTextChangedListener(watcher)
        (holder.keyInput.getTag(R.id.et_prefix_setting_key) as? TextWatcher)?.let(holder.keyInput::removeTextChangedListener)
        holder.keyInput.setText(item?.symbolKey ?: "")
        holder.valueInput.setText(item?.symbolValue ?: "")
        holder.valueInput.addTextChangedListener(watcher)
        holder.keyInput.setTag(R.id.et_prefix_setting_key, holder.keyInput.doAfterTextChanged { text ->
            items.getOrNull(holder.bindingAdapterPosition)?.symbolKey = text.toString()
        })
    }

    override fun getItemCount(): Int = items.size + 1
}
