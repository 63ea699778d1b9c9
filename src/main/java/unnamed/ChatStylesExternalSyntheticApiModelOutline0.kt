/*
 * Collects stateless one-line static wrappers around platform and AndroidX calls. The overload is
 * chosen by parameter types, so callers reach these framework APIs through a single object.
 * Several of these classes and members exist only from certain Android API levels, so callers must
 * check the level first.
 */
package unnamed

import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.ComponentDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout

internal object ChatStylesExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun m(intent: Intent): JobWorkItem = JobWorkItem(intent)

    @JvmStatic
    fun m(context: Context, id: String): ShortcutInfo.Builder = ShortcutInfo.Builder(context, id)

    @JvmStatic
    fun m(): InspectionCompanion.UninitializedPropertyMapException =
        InspectionCompanion.UninitializedPropertyMapException()

    /**
     * This is an unchecked cast; it throws ClassCastException if callback is not an
     * OnBackInvokedCallback.
     */
    @JvmStatic
    fun m(callback: Any): OnBackInvokedCallback = callback as OnBackInvokedCallback

    @JvmStatic
    fun m(componentDialog: ComponentDialog): OnBackInvokedDispatcher = componentDialog.onBackInvokedDispatcher

    @JvmStatic
    fun noOp() {}

    @JvmStatic
    fun m(configuration: Configuration, colorMode: Int) {
        configuration.colorMode = colorMode
    }

    @JvmStatic
    fun m(coordinatorLayout: CoordinatorLayout, context: Context, styleable: IntArray, attrs: AttributeSet?, typedArray: TypedArray, defStyleAttr: Int, defStyleRes: Int) {
        // The arguments are passed through unchanged; the framework keeps them as attribute source
        // data for view inspection.
        coordinatorLayout.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr, defStyleRes)
    }
}
