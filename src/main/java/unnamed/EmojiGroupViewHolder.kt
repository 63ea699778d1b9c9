/*
 * Row holder that caches the nested RecyclerView of its item view; construction throws if that id
 * is missing.
 */
package unnamed

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.solravex.imemodule.R

class EmojiGroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val recyclerView: RecyclerView = view.findViewById(R.id.emojiGroupRv)!!
}
