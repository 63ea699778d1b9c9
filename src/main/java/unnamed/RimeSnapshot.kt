/*
 * Immutable state of one input composition: raw and keyed input, preedit and commit text, one page
 * of candidates with its paging fields, the active schema and its prefixes, and flags for
 * composing, prediction, errors and recovery.
 */
package unnamed

data class RimeSnapshot(
    val actionSequence: Long,
    val rawInput: String,
    val keySequence: String,
    val preedit: String,
    val commitPreview: String,
    val commitText: String,
    val candidates: List<FullCandidate>,
    val schema: String,
    val prefixes: List<SchemaPrefix>,
    val isComposing: Boolean,
    val isPrediction: Boolean,
    val pageNo: Int,
    val pageSize: Int,
    val isLastPage: Boolean,
    val candidateRevision: Long = 0L,
    val error: String? = null,
    val requiresRecovery: Boolean = false,
) {
    companion object {
        /**
         * Starting value with nothing composed, no candidates, page size zero, and marked as the
         * last page so no further page is implied.
         */
        val EMPTY = RimeSnapshot(
            actionSequence = 0L,
            rawInput = "",
            keySequence = "",
            preedit = "",
            commitPreview = "",
            commitText = "",
            candidates = emptyList(),
            schema = "",
            prefixes = emptyList(),
            isComposing = false,
            isPrediction = false,
            pageNo = 0,
            pageSize = 0,
            isLastPage = true,
        )
    }
}
