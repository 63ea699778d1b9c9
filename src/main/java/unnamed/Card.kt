/*
 * Bundles one card's layout, title, body and refresh views with a mutable state, initially
 * LOADING, and a text buffer.
 */
package unnamed

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

data class Card(
    val root: LinearLayout,
    val title: TextView,
    val body: TextView,
    val refresh: ImageView,
    var state: CardState = CardState.LOADING,
    val text: StringBuilder = StringBuilder(),
)
