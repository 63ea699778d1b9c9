/*
 * ViewHolder for one type button in a TypeAdapter list. A tap dims the button, stores the row as
 * adapter.selected and plays feedback. It then posts OpaqueAlphaRunnable after 50 ms, passes the
 * index to adapter.clickHandler if one is set, and rebinds the whole list.
 */
package unnamed

import android.os.Handler
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.solravex.imemodule.R

class TypeButtonHolder(val adapter: TypeAdapter,itemView: View) : RecyclerView.ViewHolder(itemView),View.OnClickListener  {

    val button: Button
    init {
        // The !! throws during construction if the item layout has no huashu_type_button.
        button = itemView.findViewById<Button>(R.id.huashu_type_button)!!
        button.setOnClickListener(this)
    }

    override fun onClick(v:View){
        v.setAlpha(0.5f)
        val index=adapterPosition
        adapter.selected=index
        KeyFeedback.playSound(FeedbackStyle.Standard)
        KeyFeedback.playHaptic(v)
        Handler().postDelayed(OpaqueAlphaRunnable(v),50)
        adapter.clickHandler?.onClick(index)
        // The whole list is rebound so that both the newly selected row and the previously
        // selected row can redraw.
        adapter.notifyDataSetChanged()
        return
    }
}
