/*
 * Holds one card's views: container layout, title text and description text.
 */
package unnamed

import android.widget.LinearLayout
import android.widget.TextView

data class ActionCard(
    val root: LinearLayout,
    val title: TextView,
    val description: TextView
)
