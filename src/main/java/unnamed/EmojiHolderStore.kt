package unnamed

import android.view.inputmethod.EditorInfo
import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.service.ImeService

/**
 * Holds the running ImeService and the EditorInfo of the field being edited, for code that has no
 * service at hand.
 */
class EmojiHolderStore private constructor() {
    @Volatile
    private var service: ImeService? = null

    @Volatile
    private var editorInfo: EditorInfo? = null

    fun attachService(service: ImeService) {
        this.service = service
    }

    fun service(): ImeService? = service

    fun setEditorInfo(info: EditorInfo?) {
        editorInfo = info
    }

    fun currentEditorInfo(): EditorInfo? = editorInfo

    /** The text size of the emoji and symbol pages, in px: that of the keys. */
    val fontSize: Int
        get() = KeyboardLayout.getInstance().keyFontSize

    /** The width the emoji and symbol pages have, in px: that of the keyboard. */
    val screenWidth: Int
        get() = KeyboardLayout.getInstance().keyboardWidth

    companion object {
        @JvmStatic
        val instance = EmojiHolderStore()

        /** The one EmojiHolder, made on first use and never replaced. */
        @JvmStatic
        val instanceNoReplace: EmojiHolder by lazy { EmojiHolder(ImeSdkApplication.context) }

        /**
         * Whether the emoji pages have the extra group after the recently used one (EmojiPanel sets
         * it when it loads them).
         */
        @JvmStatic
        var hasExtraGroup = false
    }
}
