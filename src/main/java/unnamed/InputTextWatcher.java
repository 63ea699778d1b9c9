/*
 * Forwards text changes from a ComposerView's field to its callbacks and refreshes the send state
 * on every change.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

// ====== 输入框监听 ======
public final class InputTextWatcher implements TextWatcher {

    public final ComposerView composer;

    public InputTextWatcher(ComposerView composer) {
        this.composer = composer;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // While composer.programmaticEdit is true the change is not reported, though
        // updateSendState still runs; null text is reported as "".
        if (!composer.programmaticEdit) {
            composer.callbacks.onTextChanged(s != null ? s.toString() : "");
        }
        composer.updateSendState();
    }
}
