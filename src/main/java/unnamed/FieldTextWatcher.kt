/*
 * Copies each edit of one AiPanelView field into the host property chosen by owner, records the
 * cursor and tells the host's listener. While host.flagPending is set, edits are ignored.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class FieldTextWatcher(
    private val host: AiPanelView,
    private val owner: String,
    private val editText: EditText
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (host.flagPending) {
            return
        }
        val value: String = s?.toString() ?: ""
        // Only the two name fields are cut to 20 characters. The listener still gets the full,
        // uncut value.
        when (owner) {
            "to_name" -> host.toName = value.take(20)
            "from_name" -> host.fromName = value.take(20)
            else -> host.inputText = value
        }
        // selectionStart is −1 when there is no selection, and that is stored as 0.
        host.cursorPosition = editText.selectionStart.coerceAtLeast(0)

        host.listener.onFieldChanged(owner, value)
    }
}
