/*
 * Keeps a RecyclerView's bottom padding equal to the navigation bar inset, and turns clipToPadding
 * off so items draw into that padding.
 */
package unnamed

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.applyNavBarInsetsBottomPadding() {
    clipToPadding = false
    ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        setPadding(paddingLeft, paddingTop, paddingRight, bars.bottom)
        insets
    }
}
