// Stand-in for splitties-views (com.louiscad.splitties, not served by the registries here):
// existingOrNewId, setPaddingDp and textAppearance as the keyboard's view code calls them.
package splitties.views

import android.view.View
import android.widget.TextView

/** The view's id, after giving it a generated one if it had none. */
val View.existingOrNewId: Int
    get() = if (id == View.NO_ID) View.generateViewId().also { id = it } else id

/** Relative padding given in dp. */
fun View.setPaddingDp(start: Int = 0, top: Int = 0, end: Int = 0, bottom: Int = 0) {
    val density = resources.displayMetrics.density
    setPaddingRelative(
        (start * density).toInt(),
        (top * density).toInt(),
        (end * density).toInt(),
        (bottom * density).toInt()
    )
}

/** Applies a text appearance style; a TextView does not keep which one it was given. */
var TextView.textAppearance: Int
    @Deprecated("A TextView does not tell its text appearance", level = DeprecationLevel.HIDDEN)
    get() = throw UnsupportedOperationException("A TextView does not tell its text appearance")
    set(value) = setTextAppearance(value)
