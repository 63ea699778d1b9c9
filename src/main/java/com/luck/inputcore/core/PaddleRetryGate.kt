/*
 * Blocks attempts for cooldownMillis after a recorded failure. Because canAttempt uses >=,
 * attempts are allowed again once that time is reached, and recordSuccess lifts the block at once.
 */
package com.luck.inputcore.core

class PaddleRetryGate(private val cooldownMillis: Long = 5_000L) {
    var retryAfterMillis: Long = 0L
        private set

    fun canAttempt(nowMillis: Long): Boolean = nowMillis >= retryAfterMillis

    fun recordFailure(nowMillis: Long) {
        retryAfterMillis = nowMillis + cooldownMillis
    }

    fun recordSuccess() {
        retryAfterMillis = 0L
    }
}
