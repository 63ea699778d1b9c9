/*
 * Records IME initialization and runtime events in one JSON file under noBackupFilesDir, and reads
 * that file back as text. The async report methods queue work on one daemon thread, so their
 * writes run one at a time in submission order. Each write reads the whole file, lets a mutator
 * replace lastFailure or lastSuccess and raise the matching counter, then rewrites the file
 * through AtomicFile. File access is also locked with synchronized(this), so recordFailureNow,
 * writeRecord and updateRecord can run on other threads. Each event holds a snapshot of app,
 * device, memory, storage and runtime asset state.
 */
package unnamed

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.util.AtomicFile
import android.util.Log
import com.solravex.imemodule.service.ImeService
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

object ImeDiagnostics {
    private const val FILE_NAME = "ime_initialization_diagnostics.json"
    private const val TAG = "sampleKbdSDK-Diag"
    private const val KEY_LAST_FAILURE = "lastFailure"
    private const val KEY_LAST_SUCCESS = "lastSuccess"
    private const val KEY_FAILURE_COUNT = "failureCount"
    private const val KEY_SUCCESS_COUNT = "successCount"
    private const val MAX_STACK_FRAMES = 10
    private const val MAX_ERROR_MESSAGE = 1_000

    /**
     * A single worker runs queued writes and dumps in order, and as a daemon it does not keep the
     * JVM running.
     */
    private val executor = Executors.newSingleThreadExecutor {
        Thread(it, "sampleKbdSDK-Ime-Diagnostics").apply { isDaemon = true }
    }

    @JvmStatic
    fun reportFailureAsync(context: Context, stage: String, schema: String?, attempt: Int, generation: Long, throwable: Throwable) {
        executor.execute { recordFailureNow(context, stage, schema, attempt, generation, throwable) }
    }

    /**
     * Writes at once on the caller's thread, and stores the throwable's own message.
     */
    fun recordFailureNow(context: Context, stage: String, schema: String?, attempt: Int, generation: Long, throwable: Throwable) {
        writeRecord(context, stage, schema, attempt, generation, throwable, throwable.message)
    }

    @JvmStatic
    fun reportReadyAsync(context: ImeService, schema: String?, attempt: Int, generation: Long, costMs: Long) {
        executor.execute { writeReadyRecord(context, schema, attempt, generation, costMs) }
    }

    @JvmStatic
    fun reportRimeError(context: ImeService, schema: String?, generation: Long, message: String) {
        // Runtime errors use stage RUNTIME_RIME and attempt 0. They count as failures and
        // overwrite lastFailure.
        executor.execute { writeMessageRecord(context, "RUNTIME_RIME", schema, 0, generation, message) }
    }

    @JvmStatic
    fun dumpDiagnostics(context: Context): String = try {
        // Queues the read behind pending writes so the dump includes them, and waits at most 2
        // seconds.
        executor.submit(Callable { dumpDiagnosticsLocked(context) }).get(2, TimeUnit.SECONDS)
    } catch (e: Throwable) {
        // On timeout, interruption or executor failure, reads the file directly under the lock,
        // which can miss writes still in the queue.
        synchronized(this) { readRecord(context.applicationContext).toString() }
    }

    private fun dumpDiagnosticsLocked(context: Context): String = synchronized(this) {
        readRecord(context.applicationContext).toString()
    }

    private fun writeReadyRecord(context: Context, schema: String?, attempt: Int, generation: Long, costMs: Long) {
        // Success events add costMs and go through the same read-modify-write as failures, but
        // update lastSuccess and successCount.
        val event = buildDiagnosticRecord(attempt, generation, context, "READY", schema).apply {
            put("costMs", costMs)
        }
        updateRecord(context) { root -> recordSuccessEntry(event, root) }
    }

    private fun writeMessageRecord(context: Context, stage: String, schema: String?, attempt: Int, generation: Long, message: String) {
        writeRecord(context, stage, schema, attempt, generation, throwable = null, message = message)
    }

    fun writeRecord(
        context: Context,
        stage: String,
        schema: String?,
        attempt: Int,
        generation: Long,
        throwable: Throwable?,
        message: String?,
    ) {
        val event = buildDiagnosticRecord(attempt, generation, context, stage, schema).apply {
            // A null message is stored as empty, and any message is cut to MAX_ERROR_MESSAGE
            // characters.
            put("message", message.orEmpty().take(MAX_ERROR_MESSAGE))
            if (throwable != null) {
                put("exception", throwable.javaClass.name)
                val causes = JSONArray()
                var cause: Throwable? = throwable
                var depth = 0
                // Walks the cause chain, starting with the throwable itself, for at most 6 levels,
                // so a cyclic chain still ends.
                while (cause != null && depth < 6) {
                    causes.put(JSONObject().apply {
                        put("type", cause.javaClass.name)
                        put("message", cause.message.orEmpty().take(MAX_ERROR_MESSAGE))
                    })
                    cause = cause.cause
                    depth += 1
                }
                put("causes", causes)
                // Keeps only the top MAX_STACK_FRAMES frames of the outer throwable, not of its
                // causes.
                put("stack", JSONArray(throwable.stackTrace.take(MAX_STACK_FRAMES).map { it.toString() }))
            }
        }
        updateRecord(context) { root -> recordFailureEntry(KEY_LAST_FAILURE, event, root) }
        // Logs after the file update and uses the untruncated message.
        Log.e(TAG, "stage=$stage schema=${schema.orEmpty()} attempt=$attempt generation=$generation message=${message.orEmpty()}")
    }

    private fun buildDiagnosticRecord(attempt: Int, generation: Long, context: Context, stage: String, schema: String?): JSONObject {
        val appContext = context.applicationContext
        val memoryInfo = ActivityManager.MemoryInfo()
        (appContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.getMemoryInfo(memoryInfo)
        // A lookup failure leaves packageInfo null, which records versionCode 0 and an empty
        // versionName.
        val packageInfo = runCatching { appContext.packageManager.getPackageInfo(appContext.packageName, 0) }.getOrNull()
        return JSONObject().apply {
            put("timestampMs", System.currentTimeMillis())
            put("uptimeMs", SystemClock.elapsedRealtime())
            put("stage", stage)
            put("schema", schema.orEmpty())
            put("attempt", attempt)
            put("generation", generation)
            put("package", appContext.packageName)
            // longVersionCode exists from API 28; older releases use the int versionCode widened
            // to Long.
            put("versionCode", if (packageInfo == null) 0L else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong())
            put("versionName", packageInfo?.versionName.orEmpty())
            put("process", currentProcessName())
            put("pid", android.os.Process.myPid())
            put("sdk", Build.VERSION.SDK_INT)
            put("device", "${Build.MANUFACTURER} ${Build.MODEL}".trim())
            put("availableMemory", memoryInfo.availMem)
            put("lowMemory", memoryInfo.lowMemory)
            put("availableStorage", appContext.noBackupFilesDir.usableSpace)
            put("runtimeAssets", buildEnvironmentState(schema))
        }
    }

    private fun buildEnvironmentState(schema: String?): JSONObject {
        val sharedDir = File(RimePaths.sharedDataPath)
        val userDir = File(RimePaths.userDataPath)
        // A null or blank schema falls back to t9_pinyin, so the schema file names below are never
        // built from an empty name.
        val selectedSchema = schema?.takeIf(String::isNotBlank) ?: "t9_pinyin"
        val trackedFiles = linkedSetOf(
            ".runtime_manifest_complete",
            "build/default.yaml",
            "build/luna_pinyin.table.bin",
            "build/$selectedSchema.schema.yaml",
            "build/$selectedSchema.prism.bin",
            "predict.db",
        )
        return JSONObject().apply {
            put("sharedDir", sharedDir.absolutePath)
            put("sharedDirExists", sharedDir.isDirectory)
            put("userDirExists", userDir.isDirectory)
            put("userDirWritable", userDir.canWrite())
            put("resourceState", RimeAssetInstaller.getState().name)
            put("files", JSONObject().apply {
                trackedFiles.forEach { relativePath ->
                    val file = File(sharedDir, relativePath)
                    // Each tracked path maps to its size in bytes, or to -1 when it is missing or
                    // not a regular file.
                    put(relativePath, if (file.isFile) file.length() else -1L)
                }
            })
        }
    }

    /**
     * Application.getProcessName needs API 28, so older releases record a name built from the pid.
     */
    private fun currentProcessName(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName()
        else "pid-${android.os.Process.myPid()}"

    /**
     * optInt gives 0 for a missing count, so the first failure stores 1.
     */
    private fun recordFailureEntry(key: String, event: JSONObject, root: JSONObject) {
        root.put(key, event)
        root.put(KEY_FAILURE_COUNT, root.optInt(KEY_FAILURE_COUNT) + 1)
    }

    private fun recordSuccessEntry(event: JSONObject, root: JSONObject) {
        root.put(KEY_LAST_SUCCESS, event)
        root.put(KEY_SUCCESS_COUNT, root.optInt(KEY_SUCCESS_COUNT) + 1)
    }

    /**
     * The read, mutate and write all run under one lock, so concurrent callers cannot lose each
     * other's counter increments.
     */
    fun updateRecord(context: Context, mutator: (JSONObject) -> Unit) {
        synchronized(this) {
            val appContext = context.applicationContext
            val root = readRecord(appContext)
            mutator(root)
            val atom = AtomicFile(File(appContext.noBackupFilesDir, FILE_NAME))
            val out = atom.startWrite()
            try {
                out.write(root.toString().toByteArray(Charsets.UTF_8))
                out.flush()
                // Forces the bytes to disk before finishWrite commits the new file.
                out.fd.sync()
                atom.finishWrite(out)
            } catch (t: Throwable) {
                atom.failWrite(out)
                Log.e(TAG, "write diagnostics failed", t)
            }
        }
    }

    /**
     * A missing, unreadable or malformed file yields an empty object, so the next write starts the
     * counters again from zero.
     */
    private fun readRecord(context: Context): JSONObject {
        val atom = AtomicFile(File(context.noBackupFilesDir, FILE_NAME))
        return try {
            JSONObject(atom.readFully().toString(Charsets.UTF_8))
        } catch (e: Throwable) {
            JSONObject()
        }
    }
}
