/*
 * Gives a RelativeLayout its own lifecycle, so observers bound to it follow whether the view is
 * shown. The visibility and window attach/detach callbacks move the shared registry between
 * RESUMED and CREATED. When ignoreVisibility is set, they leave the state to whatever code drives
 * lifecycleRegistry directly.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

abstract class LifecycleRelativeLayout @JvmOverloads constructor(context: Context) :
    RelativeLayout(context), LifecycleOwner {

    /**
     * Starts at INITIALIZED and stays there until the first attach or visibility change.
     */
    val lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * When true, all three callbacks leave the state untouched; changing the flag does not resync
     * the current state.
     */
    var ignoreVisibility = false

    /**
     * changedView may be this view or an ancestor, so hiding a parent also drops this lifecycle to
     * CREATED.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (ignoreVisibility) {
            // Do nothing if we're supposed to ignore visibility changes
            return
        }
        if (visibility == VISIBLE) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        } else {
            lifecycleRegistry.currentState = Lifecycle.State.CREATED
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (ignoreVisibility) {
            // Do nothing if we're supposed to ignore visibility changes
            return
        }
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    /**
     * Detach drops the state to CREATED, not DESTROYED, so the same view can be reattached and
     * resumed.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (ignoreVisibility) {
            // Do nothing if we're supposed to ignore visibility changes
            return
        }
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }
}
