/*
 * Holds one recognition outcome: ordered candidates, their confidence, whether refinement ran,
 * timing figures, and the ASCII preference.
 */
package com.luck.inputcore.core

data class HandwritingRecognitionResult(
    val candidates: List<String>,
    val confidence: Float,
    val refined: Boolean,
    val preprocessMillis: Long,
    val inferenceMillis: Long,
    val prefersAscii: Boolean = false,
) {
    /**
     * Unlike the decoder's needsRefinement, this ignores ambiguity and checks only emptiness and
     * the 0.55 threshold.
     */
    val lowConfidence: Boolean
        get() = candidates.isEmpty() || confidence < MIN_ACCEPTED_CONFIDENCE

    companion object {
        /** Results below this confidence count as low confidence. */
        const val MIN_ACCEPTED_CONFIDENCE = 0.55f
    }
}
