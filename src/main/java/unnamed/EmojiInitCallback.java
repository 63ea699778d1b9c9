/*
 * Publishes a holder's ready value to its LiveData once EmojiCompat finishes initialising.
 */
package unnamed;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiInitCallback extends EmojiCompat.InitCallback {
    public final EmojiHolder viewModel;

    public EmojiInitCallback(EmojiHolder emojiHolder) {
        this.viewModel = emojiHolder;
    }

    @Override // androidx.emoji2.text.EmojiCompat.InitCallback
    public final void onInitialized() {
        super.onInitialized();
        EmojiHolder emojiHolder = this.viewModel;
        // Only success is handled here; onFailed keeps the base behaviour, so after a failure
        // liveData is left unchanged.
        emojiHolder.liveData.setValue(emojiHolder.readyValue);
    }
}
