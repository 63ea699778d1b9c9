package unnamed

import com.luck.inputcore.core.CandidateListItem

/** Receives the candidates of one handwriting recognition; an empty array when nothing matched. */
fun interface RecognitionCallback {
    fun onResult(items: Array<CandidateListItem>)
}
