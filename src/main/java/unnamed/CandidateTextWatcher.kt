/*
 * Syncs a row's typed text into the adapter's symbol list; only onTextChanged acts, either
 * updating an existing symbol or appending one for the trailing row.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher

class CandidateTextWatcher(val viewHolder: SettingRowHolder, val adapter: CandidateAdapter2) :
        TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val text = s.toString()
        val position = viewHolder.bindingAdapterPosition
        // Positions past the list's end belong to a trailing row; typing there appends a symbol
        // with the text as both key and value.
        if (position < adapter.items.size) {
            val dataBean = adapter.items[position]
            dataBean.symbolValue = text
            if (dataBean.symbolKey == "" && dataBean.symbolValue == "") {
                adapter.items.removeAt(position)
                adapter.notifyItemRemoved(position)
            }
        } else {
            adapter.items.add(SideSymbol(text, text, adapter.keyType))
            viewHolder.keyInput.setText(text)
            adapter.notifyDataSetChanged()
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
