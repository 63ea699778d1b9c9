package unnamed

/**
 * Result of scanning a phrase template: its custom fields and two flags.
 */
data class PhraseTemplateAnalysis(
    val customFields: List<PhraseCustomField>,
    val usesClipboard: Boolean,
    val hasCursorMarker: Boolean,
)
