/*
 * Turns a single-batch CTC score tensor from a handwriting recognizer into a short list of
 * single-character candidates and a confidence. decode scans every time step to find the one where
 * the best non-blank class most exceeds the blank score. It also counts how often the leading
 * class changes, to judge ambiguity. Each supported dictionary character is then scored by its
 * best value in a small window around that step, ranked, and reordered by prioritizeScripts to mix
 * Han and ASCII results.
 */
package com.luck.inputcore.core

import java.nio.FloatBuffer
import java.util.PriorityQueue
import kotlin.math.exp

internal object HandwritingCtcDecoder {
    /**
     * Half-width of the step window around the most confident step; with confidence at step 0 and
     * 10 steps, the window covers steps 0 to 2.
     */
    private const val CTC_WINDOW_RADIUS = 2
    /**
     * Minimum confidence an unambiguous ASCII top candidate needs before ASCII candidates are put
     * first.
     */
    private const val ASCII_PREFERENCE_CONFIDENCE = 0.72f

    data class DecodedCandidates(
        val candidates: List<String>,
        val confidence: Float,
        val ambiguous: Boolean,
        val prefersAscii: Boolean = false,
    ) {
        /**
         * True when there are no candidates, confidence is below 0.55, or the leading class
         * changed more than once.
         */
        val needsRefinement: Boolean
            get() = candidates.isEmpty() || confidence < 0.55f || ambiguous
    }

    /**
     * Returns only the ordered candidate list from decode.
     */
    fun decodeCandidates(
        output: FloatBuffer,
        shape: LongArray,
        characters: List<String>,
        limit: Int,
    ): List<String> = decode(output, shape, characters, limit).candidates

    fun decode(
        output: FloatBuffer,
        shape: LongArray,
        characters: List<String>,
        limit: Int,
    ): DecodedCandidates {
        // Only a batch of one is accepted; axis 1 is time steps and axis 2 is classes, with class
        // 0 the blank and class i mapping to characters[i - 1].
        require(shape.size == 3 && shape[0] == 1L) { "Unexpected PP-OCR output shape ${shape.contentToString()}" }
        val timeSteps = shape[1].toInt()
        val classCount = shape[2].toInt()
        // Caps dictionary classes at both the model's non-blank class count and the dictionary
        // size, so characters[classIndex - 1] stays in range.
        val maxDictionaryClass = minOf(classCount - 1, characters.size)
        if (timeSteps <= 0 || maxDictionaryClass <= 0) {
            return DecodedCandidates(emptyList(), 0f, false)
        }

        var previousPeak = 0
        var transitions = 0
        var confidenceStep = 0
        var confidenceWindowPeak = 0
        var confidenceValid = true
        var confidenceSum = 0f
        var confidenceSecond = Float.NEGATIVE_INFINITY
        var margin = Float.NEGATIVE_INFINITY
        for (step in 0 until timeSteps) {
            val offset = step * classCount
            var top = output.get(offset)
            var second = Float.NEGATIVE_INFINITY
            var peak = 0
            var stepValid = true
            var stepSum = 0f
            var stepWindowPeak = 0
            var stepWindowScore = Float.NEGATIVE_INFINITY
            for (classIndex in 0 until classCount) {
                val score = output.get(offset + classIndex)
                stepSum += score
                if (score < 0f) stepValid = false
                // Class 0 always takes the lead first, which sets top to the blank score; later
                // classes replace it only when strictly higher.
                if (score > top || classIndex == 0) {
                    if (classIndex == 0 && peak == 0) top = second
                    peak = classIndex
                    second = top
                    top = score
                } else if (score > second) {
                    second = score
                }
                if (classIndex in 1..maxDictionaryClass && score > stepWindowScore) {
                    stepWindowPeak = classIndex
                    stepWindowScore = score
                }
            }
            // Counts each change to a non-blank leader; peaks 0,5,5,0,7 give 2 transitions, and
            // 5,0,5 also give 2 because the blank resets previousPeak.
            if (peak != 0 && peak != previousPeak) transitions++
            previousPeak = peak
            if (peak != 0) stepWindowPeak = peak
            // When blank leads, the margin is measured with the best dictionary score instead, so
            // it can be negative.
            if (peak == 0) top = stepWindowScore

            // Confidence is taken from the step whose best token most exceeds the blank score.
            val stepMargin = top - output.get(offset)
            if (stepMargin > margin) {
                confidenceStep = step
                confidenceWindowPeak = stepWindowPeak
                confidenceValid = stepValid
                confidenceSum = stepSum
                confidenceSecond = second
                margin = stepMargin
            }
        }

        val windowStart = (confidenceStep - CTC_WINDOW_RADIUS).coerceAtLeast(0)
        val windowEnd = (confidenceStep + CTC_WINDOW_RADIUS).coerceAtMost(timeSteps - 1)
        // Keeps up to three times limit tokens before script reordering; the coerce keeps the cap
        // at limit whenever limit * 3 is smaller.
        val maxCandidates = (limit * 3).coerceAtLeast(limit)
        // Min-heap by score, so its head is the weakest kept token and is evicted when a
        // higher-scoring one arrives.
        val topCandidates = PriorityQueue<ScoredToken>(
            compareBy { it.score },
        )
        for (classIndex in 1..maxDictionaryClass) {
            val token = characters[classIndex - 1]
            // Skips tokens that are not a single Han character, ASCII digit or ASCII letter.
            if (!isSupportedSingleCharacter(token)) continue
            var score = Float.NEGATIVE_INFINITY
            // A token's score is its highest value anywhere in the window, not its value at the
            // confident step alone.
            for (step in windowStart..windowEnd) {
                score = maxOf(score, output.get(step * classCount + classIndex))
            }
            val scored = ScoredToken(token, score)
            if (topCandidates.size < maxCandidates) {
                topCandidates += scored
            } else if (score > (topCandidates.peek()?.score ?: Float.NEGATIVE_INFINITY)) {
                topCandidates.poll()
                topCandidates += scored
            }
        }
        val ranked = topCandidates.toList()
            .sortedByDescending { it.score }
            .map { it.token }

        // Non-negative scores summing to about one are treated as probabilities and used
        // directly; otherwise they are treated as logits and the margin over the runner-up
        // is passed through a sigmoid.
        val peakProbability = if (confidenceWindowPeak in 1 until classCount) {
            output.get(confidenceStep * classCount + confidenceWindowPeak)
        } else {
            Float.NEGATIVE_INFINITY
        }
        val looksNormalized = confidenceValid && confidenceSum in 0.8f..1.2f
        // Example: a probability row with peak 0.9 gives 0.9, while logits with peak 3.0 and
        // runner-up 1.0 give sigmoid(2.0), about 0.88.
        var confidence = if (looksNormalized) {
            peakProbability.coerceIn(0f, 1f)
        } else {
            sigmoid(peakProbability - confidenceSecond)
        }
        // A missing peak is negative infinity, which clamps or squashes to 0, and a NaN result is
        // also reset to 0.
        if (confidence.isInfinite() || confidence.isNaN()) confidence = 0f
        val ambiguous = transitions > 1
        // ASCII is preferred only for an unambiguous, confident result whose top-ranked token is
        // an ASCII letter or digit.
        val prefersAscii = !ambiguous &&
            confidence >= ASCII_PREFERENCE_CONFIDENCE &&
            ranked.firstOrNull()?.let(::isSingleAsciiAlphanumeric) == true
        val orderedCandidates = prioritizeScripts(ranked, limit, prefersAscii)
        return DecodedCandidates(
            candidates = orderedCandidates,
            confidence = confidence,
            ambiguous = ambiguous,
            prefersAscii = prefersAscii,
        )
    }

    /**
     * Reorders the ranked candidates so the preferred script comes first, then appends
     * the remaining ranked candidates, keeping at most [limit] distinct entries.
     */
    private fun prioritizeScripts(
        rankedCandidates: List<String>,
        limit: Int,
        prefersAscii: Boolean,
    ): List<String> {
        if (limit <= 0) return emptyList()
        val traditionalHan = rankedCandidates.filter(::isSingleHan)
        val ascii = rankedCandidates.filter(::isSingleAsciiAlphanumeric)
        val prioritized = if (prefersAscii) {
            // Example with limit 8: up to four ASCII candidates, then the Han ones.
            ascii.take((limit / 2).coerceIn(1, 6)) + traditionalHan
        } else {
            // Example with limit 8: up to six Han, two ASCII, then the remaining Han; with limit
            // 1, asciiPreview is 1 and hanPreview 0, so an ASCII token leads if one exists.
            val asciiPreview = (limit / 4).coerceIn(1, 2)
            val hanPreview = limit - asciiPreview
            traditionalHan.take(hanPreview.coerceAtLeast(0)) + ascii.take(asciiPreview) + traditionalHan
        }
        // Appending the full ranking fills any remaining room, and distinct drops the repeats that
        // the concatenations create.
        return (prioritized + rankedCandidates).distinct().take(limit)
    }

    /**
     * Logistic function mapping any margin into 0 to 1; a margin of 0 gives 0.5.
     */
    private fun sigmoid(value: Float): Float =
        (1.0 / (exp(-value.toDouble()) + 1.0)).toFloat()

    private fun isSingleAsciiAlphanumeric(token: String) =
        token.length == 1 && (token in "0123456789" || token[0] in 'A'..'Z' || token[0] in 'a'..'z')

    private fun isSingleHan(token: String): Boolean {
        if (token.codePointCount(0, token.length) != 1) return false
        val codePoint = token.codePointAt(0)
        return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN
    }

    private fun isSupportedSingleCharacter(token: String): Boolean {
        if (token.isBlank()) return false
        if (token.codePointCount(0, token.length) != 1) return false
        val codePoint = token.codePointAt(0)
        val isHan = Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN
        val isDigit = codePoint in '0'.code..'9'.code
        val isAsciiUppercase = codePoint in 'A'.code..'Z'.code
        val isAsciiLowercase = codePoint in 'a'.code..'z'.code
        return isHan || isDigit || isAsciiUppercase || isAsciiLowercase
    }

    data class ScoredToken(
        val token: String,
        val score: Float,
    )
}
