/*
 * Holds the outcome of one translation request, including both languages, the translated text, a
 * same-language flag and the provider.
 */
package unnamed

data class TranslationResult(
    val requestId: String,
    val sourceLanguage: String,
    val targetLanguage: String,
    val translatedText: String,
    val sameLanguage: Boolean,
    val provider: String
)
