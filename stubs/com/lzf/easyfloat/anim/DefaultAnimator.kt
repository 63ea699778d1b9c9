// Stand-in for EasyFloat's DefaultAnimator (com.lzf.easyfloat, not served by the registries here):
// slides a float in from the nearer side edge of the screen when it is created, and out to it when
// it is dismissed.
package com.lzf.easyfloat.anim

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.WindowManager

open class DefaultAnimator {

    /** Slides the window from outside the nearer side edge to where [params] places it. */
    open fun enterAnim(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager): Animator =
        slide(view, params, windowManager, outside(view, params), params.x)

    /** Slides the window from where it is to outside the nearer side edge. */
    open fun exitAnim(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager): Animator =
        slide(view, params, windowManager, params.x, outside(view, params))

    private fun outside(view: View, params: WindowManager.LayoutParams): Int {
        val screenWidth = view.resources.displayMetrics.widthPixels
        val width = view.width
        return if (params.x + width / 2 < screenWidth / 2) -width else screenWidth
    }

    private fun slide(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, from: Int, to: Int) =
        ValueAnimator.ofInt(from, to).apply {
            duration = 300
            addUpdateListener {
                if (view.isAttachedToWindow) {
                    params.x = it.animatedValue as Int
                    windowManager.updateViewLayout(view, params)
                }
            }
        }
}
