package unnamed

import android.view.inputmethod.EditorInfo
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

    companion object {
        @JvmStatic
        val instance = EmojiHolderStore()
    }
}
