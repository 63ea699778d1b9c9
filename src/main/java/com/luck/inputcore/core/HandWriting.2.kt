package com.luck.inputcore.core

internal fun mergeHandwritingCandidates(
    paddleCandidates: List<String>,
    fallbackCandidates: List<String>,
    limit: Int,
): List<String> {
    // Paddle candidates stay ahead of fallbacks, repeats keep their first position, and a negative
    // limit yields nothing.
    return (paddleCandidates + fallbackCandidates)
        .distinct()
        .take(limit.coerceAtLeast(0))
}
