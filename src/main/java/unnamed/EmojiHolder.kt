package unnamed

import android.content.Context
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.EmojiCompat
import androidx.lifecycle.MutableLiveData

/**
 * The EmojiCompat instance that draws the emoji pages, when the device offers an emoji font
 * provider; liveData turns to readyValue once its font has loaded (EmojiInitCallback). The font is
 * loaded on demand (EmojiPreloader).
 */
class EmojiHolder(context: Context) {
    @JvmField
    val readyValue = true
    @JvmField
    val liveData = MutableLiveData(false)

    private val emojiCompat: EmojiCompat? = DefaultEmojiCompatConfig.create(context)?.let { config ->
        EmojiCompat.init(
            config.setMetadataLoadStrategy(EmojiCompat.LOAD_STRATEGY_MANUAL)
                .registerInitCallback(EmojiInitCallback(this))
        )
    }

    fun getEmojiCompat(): EmojiCompat? = emojiCompat
}
