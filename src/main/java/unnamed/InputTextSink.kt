package unnamed

import android.view.View

/**
 * What TranslateInputBar hands to its owner: the typed text, the chosen target language, a retry,
 * the close button, and the login and membership hand-offs of its prompts (also OpenLoginRef's and
 * OpenVipAction's, which the 会聊 box's answers use).
 */
interface InputTextSink {
    /** The view whose context hands over to the host app. */
    val hostView: View

    fun exitKeepingDraft()
    fun inputTextChanged(text: String)
    fun targetLanguageSelected(language: Language)
    fun textInputRetry()
    fun openApp()
    fun openVip()
}

/** OpenVipAction's name for it. */
typealias TranslationNavigation = InputTextSink
