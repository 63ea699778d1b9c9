package com.solravex.imemodule.libs.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import unnamed.DrawableHolder
import unnamed.ItemActionListener
import unnamed.PendingItemsHolder
import unnamed.SwipeMenuPosition

/**
 * A RecyclerView with footer views after the adapter's items and click and long-click listeners on
 * the items. The adapter given to setAdapter is wrapped; footers are not clickable items. With a
 * swipe menu creator, each item sits in a SwipeMenuLayout whose right menu holds the icons the
 * creator gives for its position.
 */
class SwipeRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {

    fun interface OnItemClickListener {
        fun onItemClick(view: View, adapterPosition: Int)
    }

    fun interface OnItemLongClickListener {
        fun onItemLongClick(view: View, adapterPosition: Int)
    }

    /** Fills the menus of the item at position with DrawableHolder icons. */
    fun interface SwipeMenuCreator {
        fun onCreateMenu(leftMenu: PendingItemsHolder, rightMenu: PendingItemsHolder, position: Int)
    }

    private val footerViews = ArrayList<View>()
    // Every footer ever added, whose index here is its view type: a holder made for a removed footer
    // is then never handed another.
    private val footerTypes = ArrayList<View>()
    private var itemClickListener: OnItemClickListener? = null
    private var itemLongClickListener: OnItemLongClickListener? = null
    private var swipeMenuCreator: SwipeMenuCreator? = null
    private var menuClickListener: ItemActionListener? = null
    private var wrapper: FooterAdapter? = null

    val footerCount: Int
        get() = footerViews.size

    fun addFooterView(view: View) {
        footerViews.add(view)
        if (view !in footerTypes) footerTypes.add(view)
        wrapper?.notifyDataSetChanged()
    }

    fun removeFooterView(view: View) {
        if (footerViews.remove(view)) wrapper?.notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        itemLongClickListener = listener
    }

    /** Set before the adapter: the rows are wrapped when they are created. */
    fun setSwipeMenuCreator(creator: SwipeMenuCreator?) {
        swipeMenuCreator = creator
    }

    fun setOnItemMenuClickListener(listener: ItemActionListener?) {
        menuClickListener = listener
    }

    /** A row that sits in a SwipeMenuLayout, and the adapter's own holder for its content. */
    private class SwipeHolder(val layout: SwipeMenuLayout, val inner: ViewHolder) : ViewHolder(layout)

    override fun setAdapter(adapter: Adapter<*>?) {
        wrapper = adapter?.let { FooterAdapter(it) }
        super.setAdapter(wrapper)
    }

    // Rows read their absoluteAdapterPosition: with the inner adapter given out here, RecyclerView
    // finds no bindingAdapterPosition for them. Items come before footers, so the two agree.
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
                override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) =
                    notifyItemMoved(fromPosition, toPosition)
            })
        }

        override fun getItemCount(): Int = items.itemCount + footerViews.size

        override fun getItemViewType(position: Int): Int {
            val count = items.itemCount
            return if (position < count) items.getItemViewType(position) else FOOTER_TYPE_BASE + footerTypes.indexOf(footerViews[position - count])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            if (viewType >= FOOTER_TYPE_BASE) {
                val footer = footerTypes[viewType - FOOTER_TYPE_BASE]
                (footer.parent as? ViewGroup)?.removeView(footer)
                return object : ViewHolder(footer) {}
            }
            val holder = items.onCreateViewHolder(parent, viewType)
            if (swipeMenuCreator == null) return holder
            return SwipeHolder(SwipeMenuLayout(parent.context, holder.itemView).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            }, holder)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (position >= items.itemCount) return
            if (holder is SwipeHolder) {
                items.onBindViewHolder(holder.inner, position)
                val leftMenu = PendingItemsHolder()
                val rightMenu = PendingItemsHolder()
                swipeMenuCreator?.onCreateMenu(leftMenu, rightMenu, position)
                holder.layout.setMenuItems(rightMenu.items.filterIsInstance<DrawableHolder>()) { menuPosition ->
                    val adapterPosition = holder.absoluteAdapterPosition
                    if (adapterPosition != NO_POSITION) {
                        menuClickListener?.onItemAction(SwipeMenuPosition(holder.layout, menuPosition), adapterPosition)
                    }
                }
            } else {
                items.onBindViewHolder(holder, position)
            }
            holder.itemView.setOnClickListener { view ->
                val adapterPosition = holder.absoluteAdapterPosition
                // A tap on a row whose menu is open closes the menu.
                if (holder is SwipeHolder && holder.layout.isMenuOpen) {
                    holder.layout.a(holder.layout.e)
                } else if (adapterPosition != NO_POSITION) {
                    itemClickListener?.onItemClick(view, adapterPosition)
                }
            }
            itemLongClickListener?.let { listener ->
                holder.itemView.setOnLongClickListener { view ->
                    val adapterPosition = holder.absoluteAdapterPosition
                    if (adapterPosition != NO_POSITION) listener.onItemLongClick(view, adapterPosition)
                    true
                }
            }
        }
    }

    private companion object {
        const val FOOTER_TYPE_BASE = 100_000
    }
}
