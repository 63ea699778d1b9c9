// Stand-in for EasyFloat's OnInvokeView (com.lzf.easyfloat, not served by the registries here).
package com.lzf.easyfloat.interfaces

import android.view.View

/** Called once with the float's inflated layout, so that the caller can bind its views. */
fun interface OnInvokeView {
    fun invoke(view: View)
}
