package unnamed

import android.text.Editable
import android.text.TextWatcher

/** The 会聊 box's field: every edit sets whether 优化 can be tapped. */
class InputTextWatcher3(private val inputBox: InputBox) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        inputBox.updateButtonState()
    }

    override fun afterTextChanged(s: Editable?) {}
}
