/*
 * Looks up the four child views of a menu entrance row once, so the adapter can bind them without
 * repeated searches. Any of them is null if the layout lacks that id, and the option icon's
 * background comes from the adapter when the holder is created.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.R

class EntranceViewHolder(adapter: MenuEntranceAdapter, view: View) :
    RecyclerView.ViewHolder(view) {
    val entranceImage: ImageView?
    val textIcon: TextView?
    val entranceName: TextView?
    val entranceOption: ImageView?

    init {
        entranceImage = itemView.findViewById<ImageView?>(R.id.entrance_image)
        textIcon = itemView.findViewById<TextView?>(R.id.entrance_text_icon)
        entranceName = itemView.findViewById<TextView?>(R.id.entrance_name)
        entranceOption = itemView.findViewById<ImageView?>(R.id.entrance_option)
        entranceOption?.setBackground(adapter.getBackgroundDrawable())
    }
}
