package unnamed

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class TextViewHolder(adapter: TextListAdapter, view: View) : RecyclerView.ViewHolder(view) {
    var textView = view.findViewById<TextView>(android.R.id.text1)

    init {
        // The text colour comes from the adapter, so every row shares it.
        textView = view.findViewById(android.R.id.text1)
        (textView as TextView).setTextColor(adapter.textColor)
    }
}
