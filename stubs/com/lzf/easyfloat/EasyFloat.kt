// Stand-in for EasyFloat (com.lzf.easyfloat, not served by the registries here): shows a given
// layout in a system overlay window through WindowManager, one window a tag, placed by gravity or
// location, draggable, and shown, hidden, re-laid out, made focusable or dismissed by tag.
package com.lzf.easyfloat

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import com.lzf.easyfloat.anim.DefaultAnimator
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.OnFloatCallbacks
import com.lzf.easyfloat.interfaces.OnInvokeView
import kotlin.math.abs

class EasyFloat {

    /** What the caller sets on a float before [show]. */
    class Builder internal constructor(private val context: Context) {
        internal var tag: String? = null
        internal var animator: DefaultAnimator? = null
        internal var showPattern = ShowPattern.ALL_TIME
        internal var sidePattern = SidePattern.DEFAULT
        internal var hasEditText = false
        internal var callbacks: OnFloatCallbacks? = null
        internal var layoutId = 0
        internal var invokeView: OnInvokeView? = null
        internal var gravity = Gravity.START or Gravity.TOP
        internal var offsetX = 0
        internal var offsetY = 0
        internal var location: Pair<Int, Int>? = null
        internal var widthMatch = false
        internal var heightMatch = false
        internal var dragEnable = true
        internal var layoutChangedGravity = Gravity.START or Gravity.TOP

        fun setTag(tag: String?) = apply { this.tag = tag }
        fun setAnimator(animator: DefaultAnimator?) = apply { this.animator = animator }
        fun setShowPattern(showPattern: ShowPattern) = apply { this.showPattern = showPattern }
        fun setSidePattern(sidePattern: SidePattern) = apply { this.sidePattern = sidePattern }
        fun hasEditText(hasEditText: Boolean) = apply { this.hasEditText = hasEditText }
        fun registerCallbacks(callbacks: OnFloatCallbacks) = apply { this.callbacks = callbacks }
        fun setLayout(layoutId: Int, invokeView: OnInvokeView?) = apply {
            this.layoutId = layoutId
            this.invokeView = invokeView
        }
        fun setGravity(gravity: Int, offsetX: Int, offsetY: Int) = apply {
            this.gravity = gravity
            this.offsetX = offsetX
            this.offsetY = offsetY
        }
        /** A fixed position; it takes the place of gravity and offsets. */
        fun setLocation(x: Int, y: Int) = apply { location = x to y }
        fun setMatchParent(widthMatch: Boolean, heightMatch: Boolean) = apply {
            this.widthMatch = widthMatch
            this.heightMatch = heightMatch
        }
        fun setDragEnable(dragEnable: Boolean) = apply { this.dragEnable = dragEnable }
        /** Which edges stay in place when the layout changes size: Gravity.END keeps the end edge. */
        fun setLayoutChangedGravity(gravity: Int) = apply { layoutChangedGravity = gravity }

        /** Creates the float; a tag that is already showing a float, or a refused window, is reported. */
        fun show() {
            val key = tag ?: DEFAULT_TAG
            if (floats.containsKey(key)) {
                callbacks?.createdResult(false, "A float with tag $key exists", null)
                return
            }
            if (layoutId == 0) {
                callbacks?.createdResult(false, "No layout was set", null)
                return
            }
            val window = FloatWindow(context, this, key)
            if (window.create()) floats[key] = window
        }
    }

    @SuppressLint("ViewConstructor")
    private class FloatFrame(context: Context, val window: FloatWindow) : FrameLayout(context) {
        override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
            window.onTouch(event, intercepting = true)

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean =
            window.onTouch(event, intercepting = false)

        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            window.watchEditText(event)
            return super.dispatchTouchEvent(event)
        }
    }

    private class FloatWindow(context: Context, val config: Builder, val tag: String) {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val frame = FloatFrame(context, this)
        lateinit var content: View
        val params = WindowManager.LayoutParams().apply {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            format = PixelFormat.RGBA_8888
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            if (config.hasEditText) flags = flags or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            gravity = Gravity.START or Gravity.TOP
            width = if (config.widthMatch) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
            height = if (config.heightMatch) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
        }
        private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        private var placed = false
        private var downRawX = 0f
        private var downRawY = 0f
        private var downX = 0
        private var downY = 0
        private var dragging = false

        fun create(): Boolean {
            content = LayoutInflater.from(frame.context).inflate(config.layoutId, frame, false)
            frame.addView(content)
            config.location?.let { (x, y) ->
                params.x = x
                params.y = y
            }
            frame.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                onSizeChanged(right - left, bottom - top, oldRight - oldLeft, oldBottom - oldTop)
            }
            try {
                windowManager.addView(frame, params)
            } catch (e: RuntimeException) {
                // Without the overlay permission the system refuses the window.
                Log.w("EasyFloat", "float $tag not created", e)
                config.callbacks?.createdResult(false, e.message, null)
                return false
            }
            config.invokeView?.invoke(content)
            config.callbacks?.createdResult(true, null, content)
            return true
        }

        /** The first layout places the window; later size changes keep the edges that the caller chose. */
        private fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
            if (width == oldWidth && height == oldHeight) return
            if (!placed) {
                placed = true
                if (config.location == null) place(width, height)
                fitInScreen(width, height)
                windowManager.updateViewLayout(frame, params)
                config.animator?.enterAnim(frame, params, windowManager)?.start()
                return
            }
            if (oldWidth == 0 && oldHeight == 0) return
            val gravity = Gravity.getAbsoluteGravity(config.layoutChangedGravity, frame.layoutDirection)
            when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.RIGHT -> params.x += oldWidth - width
                Gravity.CENTER_HORIZONTAL -> params.x += (oldWidth - width) / 2
            }
            when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.BOTTOM -> params.y += oldHeight - height
                Gravity.CENTER_VERTICAL -> params.y += (oldHeight - height) / 2
            }
            fitInScreen(width, height)
            windowManager.updateViewLayout(frame, params)
        }

        private fun place(width: Int, height: Int) {
            val screen = screen()
            val gravity = Gravity.getAbsoluteGravity(config.gravity, frame.layoutDirection)
            params.x = when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                Gravity.RIGHT -> screen.width() - width - config.offsetX
                Gravity.CENTER_HORIZONTAL -> (screen.width() - width) / 2 + config.offsetX
                else -> config.offsetX
            }
            params.y = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.BOTTOM -> screen.height() - height - config.offsetY
                Gravity.CENTER_VERTICAL -> (screen.height() - height) / 2 + config.offsetY
                else -> config.offsetY
            }
        }

        private fun screen(): Rect {
            val metrics = frame.resources.displayMetrics
            return Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
        }

        private fun fitInScreen(width: Int, height: Int) {
            val screen = screen()
            params.x = params.x.coerceIn(0, maxOf(0, screen.width() - width))
            params.y = params.y.coerceIn(0, maxOf(0, screen.height() - height))
        }

        /** Moves the window to the screen edge nearest to it. */
        private fun toNearestSide() {
            val screen = screen()
            val left = params.x
            val right = screen.width() - params.x - frame.width
            val top = params.y
            val bottom = screen.height() - params.y - frame.height
            when (minOf(minOf(left, right), minOf(top, bottom))) {
                left -> params.x = 0
                right -> params.x = screen.width() - frame.width
                top -> params.y = 0
                else -> params.y = screen.height() - frame.height
            }
        }

        /** Drags the window; a touch that moves less than the touch slop stays with the views inside. */
        fun onTouch(event: MotionEvent, intercepting: Boolean): Boolean {
            if (intercepting || event.actionMasked != MotionEvent.ACTION_DOWN) {
                config.callbacks?.touchEvent(content, event)
            }
            if (!config.dragEnable) return false
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downRawX = event.rawX
                    downRawY = event.rawY
                    downX = params.x
                    downY = params.y
                    dragging = false
                    return !intercepting
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downRawX
                    val dy = event.rawY - downRawY
                    if (!dragging && abs(dx) < touchSlop && abs(dy) < touchSlop) return false
                    dragging = true
                    params.x = downX + dx.toInt()
                    params.y = downY + dy.toInt()
                    fitInScreen(frame.width, frame.height)
                    if (config.sidePattern == SidePattern.AUTO_SIDE) toNearestSide()
                    windowManager.updateViewLayout(frame, params)
                    config.callbacks?.drag(content, event)
                    return true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (!dragging) return false
                    dragging = false
                    if (config.sidePattern != SidePattern.DEFAULT) {
                        toNearestSide()
                        windowManager.updateViewLayout(frame, params)
                    }
                    config.callbacks?.dragEnd(content)
                    return true
                }
            }
            return dragging
        }

        /** With an EditText inside, a touch on it makes the window focusable and a touch outside undoes that. */
        fun watchEditText(event: MotionEvent) {
            if (!config.hasEditText) return
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> if (editTextAt(frame, event.x.toInt(), event.y.toInt())) setFocusable(true)
                MotionEvent.ACTION_OUTSIDE -> setFocusable(false)
            }
        }

        private fun editTextAt(view: View, x: Int, y: Int): Boolean {
            if (view.visibility != View.VISIBLE) return false
            if (view is EditText) return true
            if (view !is ViewGroup) return false
            for (i in view.childCount - 1 downTo 0) {
                val child = view.getChildAt(i)
                if (x >= child.left && x < child.right && y >= child.top && y < child.bottom &&
                    editTextAt(child, x - child.left + child.scrollX, y - child.top + child.scrollY)
                ) return true
            }
            return false
        }

        fun setFocusable(focusable: Boolean) {
            params.flags = if (focusable) {
                params.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE.inv()
            } else {
                params.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            }
            relayout()
        }

        fun setVisible(visible: Boolean) {
            frame.visibility = if (visible) View.VISIBLE else View.GONE
            if (visible) config.callbacks?.show(content) else config.callbacks?.hide(content)
        }

        fun relayout() {
            if (frame.isAttachedToWindow) windowManager.updateViewLayout(frame, params)
        }

        fun remove() {
            val exit = config.animator?.takeIf { frame.isAttachedToWindow && frame.visibility == View.VISIBLE }
                ?.exitAnim(frame, params, windowManager)
            if (exit == null) {
                removeNow()
            } else {
                exit.addListener(object : android.animation.AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: android.animation.Animator) = removeNow()
                })
                exit.start()
            }
        }

        private fun removeNow() {
            if (frame.isAttachedToWindow || frame.parent != null) windowManager.removeViewImmediate(frame)
            config.callbacks?.dismiss()
        }
    }

    companion object {
        private const val DEFAULT_TAG = "default"
        private val floats = HashMap<String, FloatWindow>()

        @JvmStatic
        fun with(context: Context) = Builder(context)

        @JvmStatic
        fun show(tag: String?) {
            floats[tag ?: DEFAULT_TAG]?.setVisible(true)
        }

        @JvmStatic
        fun hide(tag: String?) {
            floats[tag ?: DEFAULT_TAG]?.setVisible(false)
        }

        @JvmStatic
        fun dismiss(tag: String?) {
            floats.remove(tag ?: DEFAULT_TAG)?.remove()
        }

        /** The float's layout view, or null when no float has this tag. */
        @JvmStatic
        fun getFloatView(tag: String?): View? = floats[tag ?: DEFAULT_TAG]?.content

        /** Lays the window out again, after its content changed size or visibility. */
        @JvmStatic
        fun updateFloat(tag: String?) {
            floats[tag ?: DEFAULT_TAG]?.relayout()
        }

        /** Makes the window focusable, so that it can read the clipboard or open the input method picker. */
        @JvmStatic
        fun update(tag: String?) {
            floats[tag ?: DEFAULT_TAG]?.setFocusable(true)
        }

        /** Gives the focus back: the window is not focusable again. */
        @JvmStatic
        fun update2(tag: String?) {
            floats[tag ?: DEFAULT_TAG]?.setFocusable(false)
        }
    }
}
