/*
 * Bundles the views of one pinned note row: the RelativeLayout container is the holder's item
 * view, and the title, content and pin views are kept for binding.
 */
package unnamed

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class PinnedNoteViewHolder(
    val container: RelativeLayout,
    val title: TextView,
    val content: TextView,
    val pin: ImageView
) : RecyclerView.ViewHolder(container)
