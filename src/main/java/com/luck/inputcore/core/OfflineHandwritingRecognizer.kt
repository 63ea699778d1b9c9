/*
 * Runs an ONNX Runtime text-recognition model over handwriting strokes and returns ranked text
 * candidates with timings. One EngineRuntime (environment, session, input name, character list,
 * profile) is built lazily under runtimeLock on the first warmUp or recognize call. Before that,
 * the bundled model asset is copied to no-backup storage and checked by size and SHA-256, and the
 * character list is read from the YAML config. recognize rasterizes strokes with
 * HandwritingTensorBuilder, runs the session and decodes with HandwritingCtcDecoder; when the
 * decoder asks for refinement, it rasterizes again with thin strokes and merges both candidate
 * lists. useProfile and close drop the runtime so that the next call rebuilds it.
 */
package com.luck.inputcore.core

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtLoggingLevel
import ai.onnxruntime.OrtSession
import ai.onnxruntime.TensorInfo

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.util.Log

import java.io.File
import java.nio.FloatBuffer
import java.security.MessageDigest

class OfflineHandwritingRecognizer(context: Context) {
    private val appContext = context.applicationContext
    /**
     * Guards every write of runtime and every use of its session, so useProfile or close cannot
     * close a session while warmUp or runInference is running it.
     */
    private val runtimeLock = Any()

    /**
     * Volatile so isSessionReady and currentProfileName can read it without the lock; it is
     * written only while runtimeLock is held.
     */
    @Volatile
    private var runtime: EngineRuntime? = null

    /**
     * Reset to false whenever the runtime is dropped, so warmUp runs its dummy inference once per
     * built session.
     */
    @Volatile
    private var inferenceWarmedUp = false

    /**
     * Profile that getRuntimeLocked reads when it builds the next runtime.
     */
    @Volatile
    private var requestedProfile = HandwritingSessionProfile.NORMAL

    fun useProfile(profile: HandwritingSessionProfile) {
        synchronized(runtimeLock) {
            // Skips work only when this profile is already requested and a runtime built with it
            // exists; otherwise the current session is closed and rebuilt lazily on the next
            // warmUp or recognize call.
            if (requestedProfile == profile && runtime?.profile == profile) return
            runtime?.session?.close()
            runtime = null
            inferenceWarmedUp = false
            requestedProfile = profile
            Log.i(TAG, "PaddleOCR session profile selected profile=$profile")
        }
    }

    /**
     * Lock-free snapshot; it does not trigger loading.
     */
    fun isSessionReady(): Boolean = runtime != null

    fun close() {
        synchronized(runtimeLock) {
            // Does nothing when no runtime exists; requestedProfile is kept, so a later call
            // rebuilds with the same profile.
            val current = runtime ?: return
            runtime = null
            inferenceWarmedUp = false
            current.session.close()
            Log.i(TAG, "PaddleOCR session released")
        }
    }

    /**
     * Loads the runtime if absent, then runs one inference on WARM_UP_TENSOR and discards the
     * outputs; any exception from loading or running propagates and leaves inferenceWarmedUp false
     * so the next call retries.
     */
    @Throws(Exception::class)
    fun warmUp() {
        synchronized(runtimeLock) {
            val activeRuntime = getRuntimeLocked()
            if (inferenceWarmedUp) return
            val start = SystemClock.elapsedRealtime()
            OnnxTensor.createTensor(
                activeRuntime.environment,
                FloatBuffer.wrap(WARM_UP_TENSOR),
                HandwritingTensorBuilder.tensorShape()
            ).use { input ->
                activeRuntime.session.run(mapOf(activeRuntime.inputName to input)).use {}
            }
            inferenceWarmedUp = true
            Log.i(TAG, "PaddleOCR inference warm-up cost=${SystemClock.elapsedRealtime() - start}ms")
        }
    }

    /**
     * Not synchronized itself: rasterization runs outside runtimeLock and each runInference call
     * takes the lock separately, so a useProfile call between the two passes makes the second pass
     * build a new runtime.
     */
    @Throws(Exception::class)
    fun recognize(
        strokes: List<Short>,
        limit: Int
    ): HandwritingRecognitionResult {
        val preprocessStart = SystemClock.elapsedRealtime()
        // A null tensor yields an empty result with zero confidence and zero timings, and no
        // inference runs.
        val firstTensor = HandwritingTensorBuilder.build(
            encodedStrokes = strokes,
            rasterStyle = HandwritingTensorBuilder.RasterStyle.NORMAL
        ) ?: return HandwritingRecognitionResult(emptyList(), 0f, false, 0L, 0L)
        val firstPreprocessMillis = SystemClock.elapsedRealtime() - preprocessStart
        val firstInference = runInference(firstTensor, limit)
        // needsRefinement is decided by HandwritingCtcDecoder; when it is false, the first pass is
        // returned unchanged.
        if (!firstInference.decoded.needsRefinement) {
            logRecognition(
                decoded = firstInference.decoded,
                refined = false,
                preprocessMillis = firstPreprocessMillis,
                inferenceMillis = firstInference.inferenceMillis
            )
            return HandwritingRecognitionResult(
                candidates = firstInference.decoded.candidates,
                confidence = firstInference.decoded.confidence,
                refined = false,
                preprocessMillis = firstPreprocessMillis,
                inferenceMillis = firstInference.inferenceMillis,
                prefersAscii = firstInference.decoded.prefersAscii
            )
        }

        // Uncertain first pass: rasterize again with thin strokes and merge both results.
        val refinePreprocessStart = SystemClock.elapsedRealtime()
        val refinementTensor = HandwritingTensorBuilder.build(
            encodedStrokes = strokes,
            rasterStyle = HandwritingTensorBuilder.RasterStyle.THIN
        )
        // The reported preprocessing time covers both rasterizations.
        val refinementPreprocessMillis =
            (SystemClock.elapsedRealtime() - refinePreprocessStart) + firstPreprocessMillis
        // If the thin rasterization fails, the first-pass result is returned with refined=false,
        // but its preprocessing time still includes the failed attempt.
        if (refinementTensor == null) {
            return HandwritingRecognitionResult(
                candidates = firstInference.decoded.candidates,
                confidence = firstInference.decoded.confidence,
                refined = false,
                preprocessMillis = refinementPreprocessMillis,
                inferenceMillis = firstInference.inferenceMillis,
                prefersAscii = firstInference.decoded.prefersAscii
            )
        }

        val refinedInference = runInference(refinementTensor, limit)
        // Ties keep the first pass, because only a strictly higher refined confidence wins.
        val decoded = when {
            refinedInference.decoded.confidence > firstInference.decoded.confidence ->
                refinedInference.decoded
            else -> firstInference.decoded
        }
        // The winning pass's candidates come first; distinct keeps the first occurrence. Example:
        // first ["a","b"], refined ["b","c"], refined wins, giving ["b","c","a","b"], then
        // ["b","c","a"], and with limit 2 the result is ["b","c"].
        val candidates = if (decoded === refinedInference.decoded) {
            refinedInference.decoded.candidates + firstInference.decoded.candidates
        } else {
            firstInference.decoded.candidates + refinedInference.decoded.candidates
        }.distinct().take(limit)
        // Always equals the winning pass's confidence, since the winner has the higher or equal
        // value.
        val confidence = maxOf(
            firstInference.decoded.confidence,
            refinedInference.decoded.confidence
        )
        val inferenceMillis = firstInference.inferenceMillis + refinedInference.inferenceMillis
        // The log copies the refined pass, so its ambiguous flag comes from the refined decode
        // even when the first pass won.
        logRecognition(
            decoded = refinedInference.decoded.copy(candidates = candidates, confidence = confidence),
            refined = true,
            preprocessMillis = refinementPreprocessMillis,
            inferenceMillis = inferenceMillis
        )
        return HandwritingRecognitionResult(
            candidates = candidates,
            confidence = confidence,
            refined = true,
            preprocessMillis = refinementPreprocessMillis,
            inferenceMillis = inferenceMillis,
            prefersAscii = decoded.prefersAscii
        )
    }

    /**
     * Falls back to requestedProfile while no runtime is built.
     */
    fun currentProfileName(): String = runtime?.profile?.name ?: requestedProfile.name

    fun diagnostics(): String {
        // runCatching turns any failure to obtain the environment into "unavailable:" plus the
        // exception's simple class name.
        val ortVersion = runCatching { OrtEnvironment.getEnvironment().version }
            .getOrElse { "unavailable:${it.javaClass.simpleName}" }
        return "sdk=${Build.VERSION.SDK_INT} abi=${Build.SUPPORTED_ABIS.joinToString()} " +
            "memoryClass=${memoryClassMb()}MB ort=$ortVersion profile=${currentProfileName()}"
    }

    /**
     * Caller must hold runtimeLock. Steps run in order: model file, characters, environment,
     * session, contract check. runtime is assigned only after all of them succeed, so any
     * exception leaves it null and the next call starts over.
     */
    private fun getRuntimeLocked(): EngineRuntime {
        runtime?.let { return it }
        val loadStart = SystemClock.elapsedRealtime()
        val modelFile = prepareModelFile()
        val characters = loadCharacters()
        val environment = OrtEnvironment.getEnvironment(
            OrtLoggingLevel.ORT_LOGGING_LEVEL_WARNING,
            "solraVexSDK-Handwriting"
        )
        // Read once so that the options and the stored EngineRuntime agree on one profile.
        val profile = requestedProfile
        // The options object is closed by use once createSession has returned.
        val session = OrtSession.SessionOptions().use { options ->
            options.setExecutionMode(OrtSession.SessionOptions.ExecutionMode.SEQUENTIAL)
            // NORMAL gets full graph optimization, two intra-op threads, memory-pattern
            // optimization and the CPU arena allocator; every other profile gets basic
            // optimization, one thread and both features off.
            options.setOptimizationLevel(
                if (profile == HandwritingSessionProfile.NORMAL) {
                    OrtSession.SessionOptions.OptLevel.ALL_OPT
                } else {
                    OrtSession.SessionOptions.OptLevel.BASIC_OPT
                }
            )
            options.setInterOpNumThreads(1)
            options.setIntraOpNumThreads(
                if (profile == HandwritingSessionProfile.NORMAL) 2 else 1
            )
            options.setMemoryPatternOptimization(profile == HandwritingSessionProfile.NORMAL)
            options.setCPUArenaAllocator(profile == HandwritingSessionProfile.NORMAL)
            environment.createSession(modelFile.absolutePath, options)
        }
        validateModelContract(session, characters)
        // Cannot fail here, because validateModelContract has already required exactly one input.
        val inputName = session.inputNames.single()
        val engineRuntime = EngineRuntime(environment, session, inputName, characters, profile)
        runtime = engineRuntime
        Log.i(
            TAG,
            "PaddleOCR model loaded model=$MODEL_NAME cost=${SystemClock.elapsedRealtime() - loadStart}ms " +
                "characters=${characters.size} modelBytes=${modelFile.length()} input=48x320 " +
                "profile=$profile " +
                "sdk=${Build.VERSION.SDK_INT} abi=${Build.SUPPORTED_ABIS.joinToString()} " +
                "memoryClass=${memoryClassMb()}MB ort=${environment.version}"
        )
        return engineRuntime
    }

    /**
     * Reuses the installed file when it passes isExpectedModel. Otherwise it copies the asset to a
     * .tmp file, verifies the copy, deletes the old target and renames the copy into place, so the
     * target name never holds a partial copy.
     */
    private fun prepareModelFile(): File {
        val directory = File(appContext.noBackupFilesDir, "handwriting").apply { mkdirs() }
        val target = File(directory, MODEL_FILE_NAME)
        if (isExpectedModel(target)) {
            cleanupLegacyModels(directory)
            return target
        }
        if (target.exists()) {
            Log.w(TAG, "PaddleOCR model integrity check failed; restoring bundled model")
        }
        val temporary = File(directory, "$MODEL_FILE_NAME.tmp")
        // Discards any leftover partial copy from an earlier interrupted install.
        temporary.delete()
        appContext.assets.open(MODEL_ASSET_PATH).use { input ->
            temporary.outputStream().use { output ->
                input.copyTo(output, MODEL_COPY_BUFFER_SIZE)
                // Flushes the bytes to storage before the copy is hashed and renamed.
                output.fd.sync()
            }
        }
        check(isExpectedModel(temporary)) {
            "Unexpected PP-OCR handwriting model integrity size=${temporary.length()}"
        }
        // A target that cannot be deleted aborts the install before the rename.
        if (target.exists() && !target.delete()) {
            throw IllegalStateException("Unable to replace handwriting model")
        }
        check(temporary.renameTo(target)) { "Unable to install offline handwriting model" }
        cleanupLegacyModels(directory)
        return target
    }

    /**
     * The length check comes first, so the full-file hash runs only when the size already matches.
     */
    private fun isExpectedModel(file: File): Boolean {
        return file.isFile &&
            file.length() == MODEL_FILE_SIZE &&
            sha256(file).equals(MODEL_FILE_SHA256, ignoreCase = true)
    }

    /**
     * Deletion failures are only logged and do not stop loading.
     */
    private fun cleanupLegacyModels(directory: File) {
        LEGACY_MODEL_FILE_NAMES.forEach { legacyName ->
            val legacyFile = File(directory, legacyName)
            if (legacyFile.exists() && !legacyFile.delete()) {
                Log.w(TAG, "Unable to remove legacy PaddleOCR model file=$legacyName")
            }
        }
    }

    /**
     * The input must be one tensor of rank 4 whose second dimension is 3 and third is 48; the
     * first and last dimensions are not checked. The output must be one rank-3 tensor.
     */
    private fun validateModelContract(session: OrtSession, characters: List<String>) {
        val input = (session.inputInfo.values.singleOrNull()?.info as? TensorInfo)
            ?: throw IllegalStateException("PP-OCR handwriting model must expose one tensor input")
        val inputShape = input.shape
        check(inputShape.size == 4 && inputShape[1] == 3L && inputShape[2] == 48L) {
            "Unexpected PP-OCR input shape ${inputShape.contentToString()}"
        }
        val output = (session.outputInfo.values.singleOrNull()?.info as? TensorInfo)
            ?: throw IllegalStateException("PP-OCR handwriting model must expose one tensor output")
        val outputShape = output.shape
        check(outputShape.size == 3) { "Unexpected PP-OCR output shape ${outputShape.contentToString()}" }
        val classCount = outputShape[2]
        // A non-positive class count (dynamic dimension) skips the check. Otherwise it must be the
        // character count plus one extra class, as CTC output reserves for the blank; for example,
        // 100 characters require 101 classes.
        if (classCount > 0L) {
            check(classCount == characters.size + 1L) {
                "PP-OCR dictionary mismatch classes=$classCount characters=${characters.size}"
            }
        }
    }

    /**
     * Skips lines until one that trims to "character_dict:", then collects each line starting with
     * two spaces, a dash and a space. Blank lines are skipped, and the first other non-blank line
     * ends the list.
     */
    private fun loadCharacters(): List<String> {
        val characters = mutableListOf<String>()
        appContext.assets.open(MODEL_CONFIG_ASSET_PATH).bufferedReader().useLines { lines ->
            var inDictionary = false
            for (line in lines) {
                if (!inDictionary) {
                    if (line.trim() == "character_dict:") inDictionary = true
                    continue
                }
                if (line.startsWith("  - ")) {
                    characters += parseYamlScalar(line.substring(4))
                } else if (line.isNotBlank()) {
                    break
                }
            }
        }
        check(characters.isNotEmpty()) { "PP-OCR handwriting character dictionary is empty" }
        // Appends a single space unless the list already ends with one, which adds one entry to
        // the count that validateModelContract compares against.
        if (characters.lastOrNull() != " ") characters += " "
        return characters
    }

    /**
     * Single-quoted values lose their quotes and turn '' into ', so 'it''s' becomes it's.
     * Double-quoted values handle only the listed escapes, applied one after another. Anything
     * else is returned as written.
     */
    private fun parseYamlScalar(rawValue: String): String {
        return when {
            rawValue.length >= 2 && rawValue.first() == '\'' && rawValue.last() == '\'' ->
                rawValue.substring(1, rawValue.length - 1).replace("''", "'")
            rawValue.length >= 2 && rawValue.first() == '"' && rawValue.last() == '"' ->
                rawValue.substring(1, rawValue.length - 1)
                    .replace("\\\"", "\"")
                    .replace("\\\\", "\\")
                    .replace("\\n", "\n")
                    .replace("\\r", "\r")
                    .replace("\\t", "\t")
            else -> rawValue
        }
    }

    /**
     * Holds runtimeLock across loading, running and decoding. The outputs are closed when use
     * ends, so decoding must finish reading floatBuffer inside that block. The measured time
     * includes tensor creation and decoding.
     */
    private fun runInference(tensorData: FloatArray, candidateLimit: Int): InferenceResult {
        synchronized(runtimeLock) {
            val activeRuntime = getRuntimeLocked()
            val inferenceStart = SystemClock.elapsedRealtime()
            OnnxTensor.createTensor(
                activeRuntime.environment,
                FloatBuffer.wrap(tensorData),
                HandwritingTensorBuilder.tensorShape()
            ).use { input ->
                activeRuntime.session.run(mapOf(activeRuntime.inputName to input)).use { outputs ->
                    val output = outputs[0] as? OnnxTensor
                        ?: throw IllegalStateException("PP-OCR handwriting output is not a tensor")
                    val shape = output.info.shape
                    val decoded = HandwritingCtcDecoder.decode(
                        output = output.floatBuffer,
                        shape = shape,
                        characters = activeRuntime.characters,
                        limit = candidateLimit
                    )
                    val inferenceMillis = SystemClock.elapsedRealtime() - inferenceStart
                    return InferenceResult(decoded, inferenceMillis)
                }
            }
        }
    }

    /**
     * Returns 0 when the activity service is unavailable.
     */
    private fun memoryClassMb(): Int {
        val manager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return manager?.memoryClass ?: 0
    }

    private fun logRecognition(
        decoded: HandwritingCtcDecoder.DecodedCandidates,
        refined: Boolean,
        preprocessMillis: Long,
        inferenceMillis: Long
    ) {
        Log.i(
            TAG,
            "PaddleOCR recognition preprocess=${preprocessMillis}ms " +
                "inference=${inferenceMillis}ms confidence=${decoded.confidence} " +
                "refined=$refined ambiguous=${decoded.ambiguous} candidates=${decoded.candidates.size} " +
                "profile=${currentProfileName()}"
        )
    }

    /**
     * Pairs one pass's decode with its elapsed milliseconds, which recognize sums across passes.
     */
    private data class InferenceResult(
        val decoded: HandwritingCtcDecoder.DecodedCandidates,
        val inferenceMillis: Long
    )

    /**
     * Everything built together by getRuntimeLocked; it is replaced only as a whole.
     */
    private data class EngineRuntime(
        val environment: OrtEnvironment,
        val session: OrtSession,
        val inputName: String,
        val characters: List<String>,
        val profile: HandwritingSessionProfile
    )

    /**
     * Streams the file in MODEL_COPY_BUFFER_SIZE chunks and returns lowercase hex, which
     * isExpectedModel compares ignoring case.
     */
    private fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(MODEL_COPY_BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString(separator = "") { byte ->
            "%02x".format(byte.toInt() and 0xff)
        }
    }

    private companion object {
        const val TAG = "solraVexSDK-Handwrite"
        const val MODEL_NAME = "PP-OCRv6_small_rec"
        const val MODEL_ASSET_PATH = "handwriting/ppocrv6_small_rec.onnx"
        const val MODEL_CONFIG_ASSET_PATH = "handwriting/ppocrv6_small_rec.yml"
        const val MODEL_FILE_NAME = "ppocrv6_small_rec_5435fd74.onnx"
        /**
         * MODEL_FILE_SIZE and MODEL_FILE_SHA256 must describe the bundled asset exactly, or
         * prepareModelFile fails its check after every copy.
         */
        const val MODEL_FILE_SIZE = 21_159_378L
        const val MODEL_FILE_SHA256 =
            "5435fd747c9e0efe15a96d0b378d5bd157e9492ed8fd80edf08f30d02fa24634"
        const val MODEL_COPY_BUFFER_SIZE = 64 * 1024
        /**
         * Files in the model directory that cleanupLegacyModels deletes after each successful
         * prepare.
         */
        val LEGACY_MODEL_FILE_NAMES = listOf(
            "ppocrv5_mobile_rec_da72dc72.onnx",
            "ppocrv5_mobile_rec_da72dc72.onnx.tmp"
        )
        /**
         * Every element is 1f, and the size comes from HandwritingTensorBuilder.tensorSize; the
         * array is built once when the companion initializes.
         */
        val WARM_UP_TENSOR = FloatArray(HandwritingTensorBuilder.tensorSize()) { 1f }
    }
}
