/*
 * Phrase with its field pairs, current index and entered values, plus the return mode and query.
 */
package unnamed

data class TemplateFields(
    val phrase: Phrase,
    val fields: List<Pair<String, String>>,
    val index: Int,
    val values: Map<String, String>,
    override val returnMode: MenuMode,
    override val returnQuery: String
) : ClipboardEditSpec
