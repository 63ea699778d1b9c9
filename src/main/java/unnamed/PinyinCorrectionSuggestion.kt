/*
 * Pairs a suggested correction string with its ErrorType tag.
 */
package unnamed

data class PinyinCorrectionSuggestion(
    val value: String,
    val kind: ErrorType
)
