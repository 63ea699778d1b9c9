/*
 * Hosts keyboard panels so that only one child is visible at a time, and can capture every touch.
 * showView attaches the target here if needed, shows it and hides the previous one. setIntercept
 * switches on a mode in which this layout consumes all touch events and runs a callback on each
 * new press.
 */
package com.solravex.imemodule.keyboard.container

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import unnamed.BaseImeController
import unnamed.KeyboardHeightView

class InputViewParent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var intercepting = false
    private var currentView: View? = null
    private var interceptCallback: (() -> Unit)? = null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The callback runs only on ACTION_DOWN, so it fires once per gesture.
        if (intercepting && ev.actionMasked == MotionEvent.ACTION_DOWN) {
            interceptCallback?.invoke()
        }
        return intercepting || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true keeps the rest of the gesture coming to this layout.
        return intercepting || super.onTouchEvent(event)
    }

    fun showView(target: KeyboardHeightView) {
        if (target is BaseImeController)
            target.updateEnterKeyState()
        if (target.parent == null) {
            addView(target)
        } else if (target.parent != this) {
            (target.parent as ViewGroup).removeView(target)
            addView(target)
        }
        // Showing the current view again still refreshes the enter key and reattaches it, but
        // skips the visibility swap.
        if (target == currentView) return
        target.visibility = VISIBLE
        target.requestLayout()
        currentView?.visibility = GONE
        currentView = target
    }

    fun setIntercept(intercepting: Boolean, cb: (() -> Unit)? = null) {
        this.intercepting = intercepting
        // The callback is dropped when interception is off, so a later setIntercept(true) without
        // a callback runs none.
        this.interceptCallback = if (intercepting) cb else null
        if (intercepting)
            isPressed = false
    }

    companion object {
        fun InputViewParent.resetIntercept() {
            setIntercept(false)
        }
    }
}
