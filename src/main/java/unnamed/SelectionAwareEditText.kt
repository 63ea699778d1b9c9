/*
 * Edit text that writes given text over its selected range.
 */
package unnamed

import android.content.Context
import androidx.appcompat.widget.AppCompatEditText

class SelectionAwareEditText(context: Context) : AppCompatEditText(context) {
    fun replaceSelection(content: String) {
        val start = getSelectionStart()
        val end = getSelectionEnd()
        // With no selection or just a caret, the text is inserted at the caret, clamped to 0:
        // start -1 inserts at 0 and caret 3 inserts at 3, while a selection 2..5 is replaced.
        if (start < 0 || end <= 0 || start == end) {
            getText()?.insert(start.coerceAtLeast(0), content)
        } else {
            getText()?.replace(start, end, content)
        }
    }
}
