package com.solravex.imemodule.libs.recyclerview

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.OverScroller
import unnamed.DrawableHolder
import unnamed.SwipeMenuState
import kotlin.math.abs

/**
 * One row of a SwipeRecyclerView with a swipe menu: the row's own view, and to its right the menu
 * buttons, revealed by dragging the row to the left. The menu settles open or closed when the
 * finger lifts.
 */
class SwipeMenuLayout(context: Context, val contentView: View) : FrameLayout(context), SwipeMenuState {

    /** How long the menu takes to scroll open or closed, in ms. */
    @JvmField
    val e = 200

    val menuView = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private val scroller = OverScroller(context)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var lastX = 0f
    private var dragging = false

    init {
        addView(contentView)
        addView(menuView)
    }

    val menuWidth: Int
        get() = menuView.measuredWidth

    override val isMenuOpen: Boolean
        get() = scrollX > 0

    /** Replaces the menu with one square button per icon; a tap on button i calls onClick(i). */
    fun setMenuItems(items: List<DrawableHolder>, onClick: (Int) -> Unit) {
        menuView.removeAllViews()
        items.forEachIndexed { index, item ->
            menuView.addView(ImageView(context).apply {
                setImageDrawable(item.icon)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setOnClickListener { onClick(index) }
            })
        }
        scrollTo(0, 0)
    }

    /** Scrolls the menu closed over duration ms. */
    fun a(duration: Int) {
        scroller.startScroll(scrollX, 0, -scrollX, 0, duration)
        postInvalidateOnAnimation()
    }

    private fun open(duration: Int) {
        scroller.startScroll(scrollX, 0, menuWidth - scrollX, 0, duration)
        postInvalidateOnAnimation()
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, 0)
            postInvalidateOnAnimation()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = contentView.measuredHeight
        // Each button is as wide as the row is high.
        val square = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        for (i in 0 until menuView.childCount) menuView.getChildAt(i).layoutParams =
            LinearLayout.LayoutParams(height, height)
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), square)
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        contentView.layout(0, 0, width, contentView.measuredHeight)
        menuView.layout(width, 0, width + menuView.measuredWidth, menuView.measuredHeight)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                lastX = ev.x
                dragging = false
                if (!scroller.isFinished) scroller.abortAnimation()
            }
            MotionEvent.ACTION_MOVE -> if (!dragging && menuView.childCount > 0 && abs(ev.x - downX) > touchSlop) {
                dragging = true
                parent?.requestDisallowInterceptTouchEvent(true)
            }
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                lastX = ev.x
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && menuView.childCount > 0 && abs(ev.x - downX) > touchSlop) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                    // A drag is no tap: the press that began with the down event is cancelled.
                    super.onTouchEvent(MotionEvent.obtain(ev).apply { action = MotionEvent.ACTION_CANCEL })
                }
                if (dragging) {
                    scrollTo((scrollX + (lastX - ev.x).toInt()).coerceIn(0, menuWidth), 0)
                }
                lastX = ev.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    // Past half of the menu it opens, otherwise it closes.
                    if (scrollX > menuWidth / 2) open(e) else a(e)
                    dragging = false
                    return true
                }
            }
        }
        return super.onTouchEvent(ev) || dragging
    }
}
