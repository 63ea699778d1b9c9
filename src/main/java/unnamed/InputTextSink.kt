package unnamed

/**
 * What TranslateInputBar hands to its owner: the typed text, the chosen target language, a retry,
 * the close button, and the login and membership hand-offs of its prompts.
 */
interface InputTextSink {
    fun exitKeepingDraft()
    fun inputTextChanged(text: String)
    fun targetLanguageSelected(language: Language)
    fun textInputRetry()
    fun openApp()
    fun openVip()
}
