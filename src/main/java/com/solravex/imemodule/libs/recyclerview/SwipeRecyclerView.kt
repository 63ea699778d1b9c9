package com.solravex.imemodule.libs.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView with footer views after the adapter's items and a click listener on the items.
 * The adapter given to setAdapter is wrapped; footers are not clickable items.
 */
class SwipeRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {

    fun interface OnItemClickListener {
        fun onItemClick(view: View, adapterPosition: Int)
    }

    private val footerViews = ArrayList<View>()
    private var itemClickListener: OnItemClickListener? = null
    private var wrapper: FooterAdapter? = null

    val footerCount: Int
        get() = footerViews.size

    fun addFooterView(view: View) {
        footerViews.add(view)
        wrapper?.notifyDataSetChanged()
    }

    fun removeFooterView(view: View) {
        if (footerViews.remove(view)) wrapper?.notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        wrapper = adapter?.let { FooterAdapter(it) }
        super.setAdapter(wrapper)
    }

    override fun getAdapter(): Adapter<*>? = wrapper?.inner

    private inner class FooterAdapter(val inner: Adapter<*>) : Adapter<ViewHolder>() {
        @Suppress("UNCHECKED_CAST")
        private val items = inner as Adapter<ViewHolder>

        init {
            inner.registerAdapterDataObserver(object : AdapterDataObserver() {
                override fun onChanged() = notifyDataSetChanged()
                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                    notifyItemRangeChanged(positionStart, itemCount)
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
                    notifyItemRangeInserted(positionStart, itemCount)
                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
                    notifyItemRangeRemoved(positionStart, itemCount)
            })
        }

        override fun getItemCount(): Int = items.itemCount + footerViews.size

        override fun getItemViewType(position: Int): Int {
            val count = items.itemCount
            return if (position < count) items.getItemViewType(position) else FOOTER_TYPE_BASE + position - count
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            if (viewType >= FOOTER_TYPE_BASE) {
                val footer = footerViews[viewType - FOOTER_TYPE_BASE]
                (footer.parent as? ViewGroup)?.removeView(footer)
                return object : ViewHolder(footer) {}
            }
            return items.onCreateViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (position >= items.itemCount) return
            items.onBindViewHolder(holder, position)
            holder.itemView.setOnClickListener { view ->
                val adapterPosition = holder.absoluteAdapterPosition
                if (adapterPosition != NO_POSITION) itemClickListener?.onItemClick(view, adapterPosition)
            }
        }
    }

    private companion object {
        const val FOOTER_TYPE_BASE = 100_000
    }
}
