/*
 * Result of a phrase template expansion: the text, a cursor position, and a list of missing field
 * names.
 */
package unnamed

data class PhraseTemplateExpansion(
    val text: String,
    val cursor: Int,
    val missingFields: List<String>,
)
