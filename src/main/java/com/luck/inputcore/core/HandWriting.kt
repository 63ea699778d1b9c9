/*
 * Turns handwritten stroke data into Chinese character candidates, each paired with a pinyin
 * comment. A PaddleOCR-based offline recognizer is tried first, and a HanziLookup recognizer
 * replaces or supplements it. Requests pass through a single-slot mailbox to one worker thread, so
 * the newest request wins. A Paddle failure is retried once with the conservative profile before
 * the retry gate forces a cooldown. An activity generation counter and a cancellable scheduled
 * task close the Paddle session after five idle minutes once the view is detached, or at once
 * under memory pressure. warmUp pairs with view attachment and scheduleRelease with detachment.
 */
package com.luck.inputcore.core

import android.annotation.SuppressLint
import android.content.ComponentCallbacks2
import android.os.Build
import android.os.SystemClock
import android.util.Log
import com.solravex.imemodule.application.ImeSdkApplication
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import unnamed.ChoiceMarker
import unnamed.DefaultValues
import unnamed.NamedThreadFactory
import unnamed.PinyinHelper
import unnamed.RecognitionCallback
import unnamed.ScreenMarker
import unnamed.SentinelValue
import unnamed.ThreadPoolUtils

/**
 * 手写识别引擎管理员
 */
object HandWriting {
    private const val TAG = "solraVexSDK-Handwrite"
    /**
     * Caps the output of each recognizer and also the merged list.
     */
    private const val CANDIDATE_LIMIT = 12
    /**
     * Android N is API 24; below it Paddle is never created and only HanziLookup answers.
     */
    private const val PADDLE_MIN_SDK = Build.VERSION_CODES.N
    /**
     * 5 * 60 = 300 seconds of inactivity before the Paddle session may be closed.
     */
    private const val MODEL_RELEASE_DELAY_SECONDS = 5 * 60L

    data class RecognitionRequest(
        val id: Long,
        val strokes: List<Short>,
        val callback: RecognitionCallback
    )

    /**
     * One thread with an unbounded queue. Every Paddle call and every closePaddle runs here, so
     * the recognizer is only used from this thread.
     */
    private val engineExecutor = ThreadPoolExecutor(
        1,
        1,
        0L,
        TimeUnit.MILLISECONDS,
        LinkedBlockingQueue(),
        NamedThreadFactory("solraVexSDK-Handwriting", false)
    )
    /**
     * Guards pendingRequest and workerRunning together.
     */
    private val requestLock = Any()
    /**
     * Guards releaseFuture.
     */
    private val releaseLock = Any()
    private val requestIds = AtomicLong()
    /**
     * Bumped by each request, warm-up and memory trim. A release task only closes the session if
     * the value it captured is still current.
     */
    private val activityGeneration = AtomicLong()
    private val retryGate = PaddleRetryGate()

    /**
     * Kept as a Lazy so that closePaddle can test isInitialized and avoid building the recognizer
     * just to close it.
     */
    private val paddleRecognizerDelegate = lazy {
        OfflineHandwritingRecognizer(ImeSdkApplication.context.applicationContext)
    }
    private val paddleRecognizer: OfflineHandwritingRecognizer by paddleRecognizerDelegate
    private val fallbackRecognizer: HanziLookupRecognizer by lazy {
        HanziLookupRecognizer()
    }
    /**
     * The same instance serves warm-up and candidate comments.
     */
    private val pinyinFormat = DefaultValues().apply {
        modeSetting = SentinelValue.secondary
        layoutSetting = ChoiceMarker.third
        themeSetting = ScreenMarker.third
    }

    /**
     * Single slot: a request that is not yet taken is overwritten by a newer one, and the older
     * callback is never invoked.
     */
    private var pendingRequest: RecognitionRequest? = null
    /**
     * True while a drainRequests task owns the slot, so at most one drain task is queued or
     * running.
     */
    private var workerRunning = false
    private var releaseFuture: ScheduledFuture<*>? = null
    /**
     * Written from the caller's thread and read inside scheduleIdleRelease, which can run on the
     * worker.
     */
    @Volatile
    private var viewAttached = false
    @Volatile
    private var engineState = HandwritingEngineState.UNINITIALIZED

    /**
     * Inputs with fewer than 4 values return without calling the callback. The strokes are copied
     * so later changes by the caller do not reach the worker.
     */
    fun recognitionData(strokes: List<Short>, recogResult: RecognitionCallback) {
        if (strokes.size < 4) return
        val generation = markActive()
        val request = RecognitionRequest(
            id = requestIds.incrementAndGet(),
            strokes = strokes.toList(),
            callback = recogResult
        )
        // Check-and-set under the lock. If three calls arrive while a drain is busy, only the
        // third is processed; its loop picks it up without starting a second task.
        val shouldStart = synchronized(requestLock) {
            pendingRequest = request
            if (workerRunning) false else {
                workerRunning = true
                true
            }
        }
        if (shouldStart) {
            engineExecutor.execute { drainRequests(generation) }
        }
    }

    /**
     * Does not bump the generation, so any later request or warm-up invalidates this release.
     */
    fun scheduleRelease() {
        viewAttached = false
        val generation = activityGeneration.get()
        scheduleIdleRelease(generation)
    }

    /**
     * Paddle, HanziLookup and pinyin warm up in that order on the worker. The closing
     * scheduleIdleRelease only cancels while the view is attached.
     */
    fun warmUp() {
        viewAttached = true
        val generation = markActive()
        engineExecutor.execute {
            warmUpPaddle()
            runCatching { fallbackRecognizer.warmUp() }
                .onFailure { exception ->
                    Log.e(TAG, "HanziLookup warm-up failed", exception)
                }
            warmUpPinyin()
            scheduleIdleRelease(generation)
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun warmUpPaddle() {
        // engineState is left unchanged on unsupported SDKs.
        if (Build.VERSION.SDK_INT < PADDLE_MIN_SDK) {
            Log.i(TAG, "PaddleOCR skipped sdk=${Build.VERSION.SDK_INT} requiredSdk=$PADDLE_MIN_SDK")
            return
        }
        val now = SystemClock.elapsedRealtime()
        // While the gate is closed, the recognizer is not touched at all.
        if (!retryGate.canAttempt(now)) {
            engineState = HandwritingEngineState.COOLDOWN
            return
        }
        // The return inside onSuccess leaves warmUpPaddle, because repeat and onSuccess are
        // inline. After a failed first attempt the session is closed and the conservative profile
        // is used; nothing here switches it back.
        repeat(2) { attempt ->
            runCatching { paddleRecognizer.warmUp() }
                .onSuccess {
                    retryGate.recordSuccess()
                    engineState = HandwritingEngineState.READY
                    return
                }
                .onFailure { exception ->
                    Log.e(
                        TAG,
                        "PaddleOCR warm-up failed attempt=${attempt + 1} " +
                            "stage=warmup error=${exception.javaClass.simpleName} " +
                            paddleRecognizer.diagnostics(),
                        exception,
                    )
                }
            closePaddle("warmup_failure")
            if (attempt == 0) paddleRecognizer.useProfile(HandwritingSessionProfile.CONSERVATIVE)
        }
        // Reached only after both attempts failed.
        retryGate.recordFailure(SystemClock.elapsedRealtime())
        engineState = HandwritingEngineState.COOLDOWN
    }

    private fun warmUpPinyin() {
        val startedAt = SystemClock.elapsedRealtime()
        // Runs and times one conversion; a failure is only logged.
        runCatching { PinyinHelper.toPinyin("一", pinyinFormat) }
            .onSuccess {
                Log.i(TAG, "handwriting pinyin warm-up cost=${SystemClock.elapsedRealtime() - startedAt}ms")
            }
            .onFailure { exception ->
                Log.e(TAG, "handwriting pinyin warm-up failed", exception)
            }
    }

    fun onTrimMemory(level: Int) {
        // Levels below TRIM_MEMORY_RUNNING_LOW are ignored.
        if (level < ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) return
        // Raising the generation also disarms any release task already posted to the executor.
        activityGeneration.incrementAndGet()
        synchronized(releaseLock) {
            releaseFuture?.cancel(true)
            releaseFuture = null
        }
        engineExecutor.execute {
            // Running on the worker means any drain queued ahead has finished. The check still
            // skips closing if a newer request started another drain.
            val idle = synchronized(requestLock) { !workerRunning && pendingRequest == null }
            if (idle) closePaddle("memory_pressure_$level")
        }
    }

    /**
     * Clearing workerRunning under the same lock that empties the slot means a concurrent
     * recognitionData either lands in the slot before the check or starts a fresh task, so no
     * request is stranded.
     */
    private fun drainRequests(generation: Long) {
        // The idle release is scheduled for the generation seen by the last processed request.
        var latestGeneration = generation
        try {
            while (true) {
                val request = synchronized(requestLock) {
                    val item = pendingRequest
                    pendingRequest = null
                    if (item == null) workerRunning = false
                    item
                } ?: return
                latestGeneration = activityGeneration.get()
                // Any exception from recognize still answers the callback, with an empty array.
                runCatching { recognize(request) }
                    .onFailure { exception ->
                        Log.e(
                            TAG,
                            "handwriting request failed requestId=${request.id} state=$engineState " +
                                "strokes=${countStrokes(request.strokes)} points=${countPoints(request.strokes)}",
                            exception,
                        )
                        request.callback.onResult(emptyArray())
                    }
            }
        } finally {
            // Runs even when the loop exits by an exception.
            scheduleIdleRelease(latestGeneration)
        }
    }

    /**
     * The fallback runs when Paddle gives null, no candidates, or low confidence. Candidates are
     * merged only when both sides have some; for example, Paddle [a, b] and fallback [b, c] give
     * [a, b, c].
     */
    private fun recognize(request: RecognitionRequest) {
        val startedAt = SystemClock.elapsedRealtime()
        val paddleResult = recognizeWithPaddleRecovery(request)
        val fallbackReason: String
        val fallbackResult = if (paddleResult == null) {
            // A null from Paddle is attributed to the SDK, an active cooldown, or otherwise a
            // failed recovery.
            fallbackReason = when {
                !isPaddleSupported() -> "unsupported_sdk"
                engineState == HandwritingEngineState.COOLDOWN -> "cooldown"
                else -> "failure"
            }
            recognizeWithFallback(request)
        } else if (paddleResult.candidates.isEmpty()) {
            fallbackReason = "empty"
            recognizeWithFallback(request)
        } else if (paddleResult.lowConfidence) {
            fallbackReason = "low_confidence"
            recognizeWithFallback(request)
        } else {
            fallbackReason = "none"
            emptyList()
        }
        val engine: String
        // A low-confidence Paddle result with an empty fallback is still shown as Paddle alone.
        val candidates = when {
            paddleResult != null && paddleResult.candidates.isNotEmpty() && fallbackResult.isNotEmpty() -> {
                engine = "paddle+hanzi_lookup"
                mergeHandwritingCandidates(paddleResult.candidates, fallbackResult, CANDIDATE_LIMIT)
            }
            paddleResult != null && paddleResult.candidates.isNotEmpty() -> {
                engine = "paddle"
                paddleResult.candidates
            }
            else -> {
                engine = "hanzi_lookup"
                fallbackResult
            }
        }
        // The callback still gets an empty array, so the caller always receives an answer.
        if (candidates.isEmpty()) {
            val cost = SystemClock.elapsedRealtime() - startedAt
            Log.w(
                TAG,
                "handwriting returned no candidates requestId=${request.id} cost=${cost}ms " +
                    "engine=$engine state=$engineState fallbackReason=$fallbackReason " +
                    "strokes=${countStrokes(request.strokes)} points=${countPoints(request.strokes)}"
            )
            request.callback.onResult(emptyArray())
            return
        }
        // If pinyin conversion throws or yields an empty string, the comment is the candidate text
        // itself.
        val items = candidates.map { candidate ->
            val comment = runCatching { PinyinHelper.toPinyin(candidate, pinyinFormat) }
                .getOrDefault("")
                .ifEmpty { candidate }
            CandidateListItem(comment, candidate)
        }.toTypedArray()
        val cost = SystemClock.elapsedRealtime() - startedAt
        Log.i(
            TAG,
            "handwriting end requestId=${request.id} cost=${cost}ms engine=$engine state=$engineState " +
                "candidates=${items.size} confidence=${paddleResult?.confidence ?: 0f} " +
                "refined=${paddleResult?.refined ?: false} fallbackReason=$fallbackReason " +
                "strokes=${countStrokes(request.strokes)} points=${countPoints(request.strokes)} " +
                "first=${items.first().text}"
        )
        request.callback.onResult(items)
    }

    /**
     * Uses the same two-attempt scheme as warmUpPaddle. The stage is read before each attempt for
     * the log, and null tells recognize to use the fallback.
     */
    @SuppressLint("ObsoleteSdkInt")
    private fun recognizeWithPaddleRecovery(request: RecognitionRequest): HandwritingRecognitionResult? {
        if (Build.VERSION.SDK_INT < PADDLE_MIN_SDK) return null
        val now = SystemClock.elapsedRealtime()
        if (!retryGate.canAttempt(now)) {
            engineState = HandwritingEngineState.COOLDOWN
            return null
        }
        repeat(2) { attempt ->
            val stage = if (paddleRecognizer.isSessionReady()) "inference" else "session_init"
            val result = runCatching { paddleRecognizer.recognize(request.strokes, CANDIDATE_LIMIT) }
            result.onSuccess {
                retryGate.recordSuccess()
                engineState = HandwritingEngineState.READY
                return it
            }.onFailure { exception ->
                    Log.e(
                        TAG,
                        "PaddleOCR inference failed requestId=${request.id} " +
                            "attempt=${attempt + 1} stage=$stage state=$engineState " +
                            "error=${exception.javaClass.simpleName} ${paddleRecognizer.diagnostics()}; rebuilding session",
                        exception,
                    )
                }
            closePaddle("inference_failure")
            if (attempt == 0) paddleRecognizer.useProfile(HandwritingSessionProfile.CONSERVATIVE)
        }
        retryGate.recordFailure(SystemClock.elapsedRealtime())
        engineState = HandwritingEngineState.COOLDOWN
        return null
    }

    /**
     * Errors become an empty list, so a fallback failure never throws into recognize.
     */
    private fun recognizeWithFallback(request: RecognitionRequest): List<String> {
        return runCatching { fallbackRecognizer.recognize(request.strokes, CANDIDATE_LIMIT) }
            .onFailure { exception ->
                Log.e(TAG, "HanziLookup recognition failed requestId=${request.id}", exception)
            }
            .getOrDefault(emptyList())
    }

    /**
     * Always cancels the previous task first. When detached, the check is posted to the worker 300
     * s later. For example, a task armed with generation 7 does nothing once a request has raised
     * the counter to 8, or while a request is pending or running.
     */
    private fun scheduleIdleRelease(generation: Long) {
        synchronized(releaseLock) {
            releaseFuture?.cancel(true)
            if (!viewAttached) {
                releaseFuture = ThreadPoolUtils.schedule({
                    engineExecutor.execute {
                        val idle = synchronized(requestLock) { !workerRunning && pendingRequest == null }
                        if (generation == activityGeneration.get() && idle) {
                            closePaddle("idle_timeout")
                        }
                    }
                }, MODEL_RELEASE_DELAY_SECONDS, TimeUnit.SECONDS)
            } else {
                releaseFuture = null
            }
        }
    }

    /**
     * Returns the new generation for callers to capture.
     */
    private fun markActive(): Long {
        val generation = activityGeneration.incrementAndGet()
        synchronized(releaseLock) {
            releaseFuture?.cancel(true)
            releaseFuture = null
        }
        return generation
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun isPaddleSupported(): Boolean = Build.VERSION.SDK_INT >= PADDLE_MIN_SDK

    /**
     * The profile name is read before closing, for the log. The state ends UNINITIALIZED even when
     * close throws.
     */
    private fun closePaddle(reason: String) {
        if (!paddleRecognizerDelegate.isInitialized()) return
        val profile = paddleRecognizer.currentProfileName()
        engineState = HandwritingEngineState.RELEASING
        runCatching { paddleRecognizer.close() }
            .onFailure { exception ->
                Log.e(TAG, "PaddleOCR session release failed reason=$reason", exception)
            }
        engineState = HandwritingEngineState.UNINITIALIZED
        Log.i(TAG, "PaddleOCR session closed reason=$reason profile=$profile")
    }

    /**
     * Walks the values as pairs and counts pairs whose first value is non-negative. For example,
     * [10, 20, 30, 40, -1, 0] gives 2 points, and a trailing odd value is ignored.
     */
    private fun countPoints(strokes: List<Short>): Int {
        var points = 0
        var index = 0
        while (index + 1 < strokes.size) {
            if (strokes[index] >= 0) points += 1
            index += 2
        }
        return points
    }

    /**
     * Counts pairs whose first value is negative; [10, 20, 30, 40, -1, 0] gives 1.
     */
    private fun countStrokes(strokes: List<Short>): Int {
        var count = 0
        var index = 0
        while (index + 1 < strokes.size) {
            if (strokes[index] < 0) count += 1
            index += 2
        }
        // Non-empty input reports at least one stroke, so [10, 20, 30, 40] gives 1 although it has
        // no negative pair.
        return count.coerceAtLeast(if (strokes.isNotEmpty()) 1 else 0)
    }
}

/**
 * Paddle order comes first, duplicates keep their first position, and a negative limit is treated
 * as 0, giving an empty list.
 */
internal fun mergeHandwritingCandidates(
    paddleCandidates: List<String>,
    fallbackCandidates: List<String>,
    limit: Int,
): List<String> {
    return (paddleCandidates + fallbackCandidates)
        .distinct()
        .take(limit.coerceAtLeast(0))
}
