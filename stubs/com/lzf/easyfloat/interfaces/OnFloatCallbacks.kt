// Stand-in for EasyFloat's OnFloatCallbacks (com.lzf.easyfloat, not served by the registries here).
package com.lzf.easyfloat.interfaces

import android.view.MotionEvent
import android.view.View

/** What happens to a float: created or not (with the reason), shown, hidden, dismissed, touched, dragged. */
interface OnFloatCallbacks {
    fun createdResult(isCreated: Boolean, msg: String?, view: View?)
    fun show(view: View)
    fun hide(view: View)
    fun dismiss()
    fun touchEvent(view: View, event: MotionEvent)
    fun drag(view: View, event: MotionEvent)
    fun dragEnd(view: View)
}
