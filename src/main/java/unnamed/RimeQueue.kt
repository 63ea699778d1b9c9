package unnamed

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import com.luck.inputcore.core.Rime
import com.solravex.imemodule.application.ImeSdkApplication
import java.util.IdentityHashMap
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

/**
 * Owns the Rime session. Every engine call runs in order on one worker thread; after each one the
 * queue publishes a [RimeSnapshot] that Kernel and the views read, and hands it to [listener] on
 * the main thread.
 */
object RimeQueue {
    private const val TAG = "solraVexSDK-Rime"
    private const val PAGE_SIZE = 50

    @Volatile
    private var workerThread: Thread? = null

    val worker: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "rime-queue").also {
            it.isDaemon = true
            workerThread = it
        }
    }

    @Volatile
    var snapshot: RimeSnapshot = RimeSnapshot.EMPTY
        private set

    /** Receives every snapshot on the main thread (CandidateManager.applySnapshot). */
    @Volatile
    var listener: ((RimeSnapshot) -> Unit)? = CandidateManager::applySnapshot

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val options = ConcurrentHashMap<String, Boolean>()
    private val setRimeOption = RimeOptionSetter(Rime)
    private val submitted = AtomicLong()
    private val applied = AtomicLong()

    // Worker-only state.
    private var schema = ""
    private var candidateLimit = PAGE_SIZE
    // Length of the input's start that selected prefixes have spelt out, e.g. 3 for "ni'426".
    private var fixedLength = 0
    // Rime's index of each candidate in the snapshot, whose order CandidateFilter may change.
    private var rimeIndexes = IntArray(0)
    private var revision = 0L

    private fun submit(task: (Long) -> Unit): Long {
        val seq = submitted.incrementAndGet()
        worker.execute {
            try {
                task(seq)
            } catch (t: Throwable) {
                Log.e(TAG, "rime task failed seq=$seq", t)
                publish(snapshot.copy(actionSequence = seq, commitText = "", error = t.toString(), requiresRecovery = true))
            } finally {
                applied.set(seq)
            }
        }
        return seq
    }

    private fun publish(next: RimeSnapshot) {
        snapshot = next
        val target = listener ?: return
        mainHandler.post { target(next) }
    }

    /** True while work is queued that has not been applied yet. */
    fun hasPendingWork(): Boolean = applied.get() != submitted.get()

    /** Nothing queued and nothing being composed. */
    fun isFinished(): Boolean = !hasPendingWork() && !snapshot.isComposing

    fun initSchema(schemaId: String, onComplete: ((Boolean) -> Unit)?) {
        submit { seq -> onComplete?.invoke(prepareOnWorker(schemaId, seq)) }
    }

    /** Like [initSchema], and waits for the result. */
    fun prepareSchema(schemaId: String): Boolean {
        if (Thread.currentThread() === workerThread) return prepareOnWorker(schemaId, snapshot.actionSequence)
        val result = CompletableFuture<Boolean>()
        submit { seq ->
            try {
                result.complete(prepareOnWorker(schemaId, seq))
            } catch (t: Throwable) {
                result.complete(false)
                throw t
            }
        }
        return result.get()
    }

    private fun prepareOnWorker(schemaId: String, seq: Long): Boolean {
        if (!ensureEngine(seq)) return false
        if (!Rime.selectSchema(schemaId) || Rime.currentSchema() != schemaId) {
            Log.e(TAG, "schema $schemaId is not available")
            publish(snapshot.copy(actionSequence = seq, commitText = "", error = "schema $schemaId is not available"))
            return false
        }
        options.forEach { (option, value) -> setRimeOption(option, value) }
        schema = schemaId
        Rime.clearComposition()
        publishState(seq, "")
        return true
    }

    /** Installs the runtime assets and starts the engine on them, once. */
    private fun ensureEngine(seq: Long): Boolean {
        val sharedDir = RimePaths.sharedDataPath
        if (Rime.isReady() && Rime.sharedDataDir == sharedDir) return true
        RimeAssetInstaller.state = PrepareState.RUNNING
        RimeAssetInstaller.notifyProgress(PrepareState.RUNNING, 0, "正在准备输入法")
        return try {
            RimeAssetInstaller.prepareRimeAssets(ImeSdkApplication.context)
            check(Rime.startup(sharedDir, RimePaths.userDataPath)) { "Rime engine did not start" }
            RimePaths.state = EnabledState.Enabled
            RimePaths.ready = true
            RimeAssetInstaller.state = PrepareState.READY
            RimeAssetInstaller.notifyProgress(PrepareState.READY, 100, "输入法资源已就绪")
            true
        } catch (t: Throwable) {
            Log.e(TAG, "rime prepare failed", t)
            RimeAssetInstaller.lastError = t
            RimeAssetInstaller.state = PrepareState.FAILED
            RimeAssetInstaller.notifyProgress(PrepareState.FAILED, RimeAssetInstaller.progressPercent, "准备失败，点击重试")
            publish(snapshot.copy(actionSequence = seq, commitText = "", error = t.toString(), requiresRecovery = true))
            false
        }
    }

    fun setOption(option: String, value: Boolean) {
        options[option] = value
        submit { seq ->
            if (Rime.isReady()) {
                setRimeOption(option, value)
                publishState(seq, "")
            }
        }
    }

    fun handleKeyEvent(event: KeyEvent) {
        if (event.action != KeyEvent.ACTION_DOWN) return
        val keycode = rimeKeyCode(event) ?: return
        submit { seq ->
            if (!Rime.isReady()) return@submit
            Rime.processKey(keycode)
            candidateLimit = PAGE_SIZE
            publishState(seq, Rime.getCommit())
        }
    }

    private fun rimeKeyCode(event: KeyEvent): Int? = when (val code = event.keyCode) {
        KeyEvent.KEYCODE_DEL -> Rime.KEY_BACKSPACE
        KeyEvent.KEYCODE_ENTER -> Rime.KEY_RETURN
        KeyEvent.KEYCODE_SPACE -> Rime.KEY_SPACE
        in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z -> 'a'.code + code - KeyEvent.KEYCODE_A
        in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> '0'.code + code - KeyEvent.KEYCODE_0
        KeyEvent.KEYCODE_APOSTROPHE -> '\''.code
        KeyEvent.KEYCODE_GRAVE -> '`'.code
        KeyEvent.KEYCODE_SEMICOLON -> ';'.code
        else -> event.unicodeChar.takeIf { it > 0 }
    }

    fun delete() {
        submit { seq ->
            if (!Rime.isReady()) return@submit
            Rime.processKey(Rime.KEY_BACKSPACE)
            publishState(seq, Rime.getCommit())
        }
    }

    fun reset(reason: CommitReason) {
        submit { seq ->
            if (!Rime.isReady()) return@submit
            Log.i(TAG, "reset composition reason=$reason")
            Rime.clearComposition()
            candidateLimit = PAGE_SIZE
            publishState(seq, "")
        }
    }

    fun clearState() {
        submit { seq ->
            if (Rime.isReady()) Rime.clearComposition()
            fixedLength = 0
            candidateLimit = PAGE_SIZE
            rimeIndexes = IntArray(0)
            publish(RimeSnapshot.EMPTY.copy(actionSequence = seq, schema = schema))
        }
    }

    /**
     * Selects the candidate at [index] of the shown list. Unless [followLatestInput], a selection
     * made on a list that newer input has replaced is dropped.
     */
    fun selectWord(index: Int, followLatestInput: Boolean) {
        val shown = snapshot.actionSequence
        submit { seq ->
            if (!Rime.isReady()) return@submit
            if (!followLatestInput && snapshot.actionSequence != shown) return@submit
            val rimeIndex = rimeIndexes.getOrNull(index) ?: return@submit
            if (Rime.selectCandidate(rimeIndex)) {
                candidateLimit = PAGE_SIZE
                publishState(seq, Rime.getCommit())
            }
        }
    }

    /**
     * Spells the start of the input with the prefix at [index]: its letters replace as many keys,
     * and a `'` separates them from the keys left, e.g. "64426" with "ni" gives "ni'426".
     */
    fun selectPrefix(index: Int) {
        submit { seq ->
            if (!Rime.isReady()) return@submit
            val prefix = snapshot.prefixes.getOrNull(index) ?: return@submit
            val input = Rime.getContext().input
            val fixed = input.substring(0, fixedLength.coerceAtMost(input.length))
            val rest = input.substring(fixed.length).filter { it != '\'' }
            val used = prefix.count { it != '\'' }
            if (used > rest.length) return@submit
            val remaining = rest.substring(used)
            val spelt = fixed + prefix + if (remaining.isEmpty()) "" else "'"
            Rime.clearComposition()
            (spelt + remaining).forEach { Rime.processKey(it.code) }
            fixedLength = spelt.length
            candidateLimit = PAGE_SIZE
            publishState(seq, Rime.getCommit())
        }
    }

    /** A further page that [requestMore] asked for and that is not published yet. */
    @Volatile
    var morePending = false
        private set

    /** Asks for the next page of candidates; false when the list is already complete. */
    fun requestMore(): Boolean {
        val current = snapshot
        if (current.isLastPage || current.candidates.isEmpty()) return false
        morePending = true
        submit { seq ->
            try {
                if (!Rime.isReady()) return@submit
                candidateLimit += PAGE_SIZE
                publishState(seq, "")
            } finally {
                morePending = false
            }
        }
        return true
    }

    private fun publishState(seq: Long, commit: String) {
        val context = Rime.getContext()
        val input = context.input
        // Keys deleted back into the spelt start leave only the part before the last `'`.
        if (fixedLength > input.length) fixedLength = input.lastIndexOf('\'') + 1
        val (found, more) = if (input.isEmpty()) emptyList<Rime.Candidate>() to false
        else Rime.getCandidates(0, candidateLimit)
        val indexes = IdentityHashMap<FullCandidate, Int>()
        val candidates = ArrayList<FullCandidate>(found.size)
        found.forEachIndexed { i, candidate ->
            val item = FullCandidate(candidate.comment, candidate.text)
            indexes[item] = i
            candidates.add(item)
        }
        val shown = CandidateFilter.filterCandidates(candidates, schema, input)
        rimeIndexes = IntArray(shown.size) { indexes.getValue(shown[it]) }
        if (shown != snapshot.candidates) revision++
        publish(
            RimeSnapshot(
                actionSequence = seq,
                rawInput = input,
                keySequence = input,
                preedit = context.preedit,
                commitPreview = context.commitPreview,
                commitText = commit,
                candidates = shown,
                schema = schema,
                prefixes = prefixesOf(shown, input),
                isComposing = context.isComposing,
                isPrediction = false,
                pageNo = if (shown.isEmpty()) 0 else (shown.size - 1) / PAGE_SIZE,
                pageSize = PAGE_SIZE,
                isLastPage = !more,
                candidateRevision = revision,
            )
        )
    }

    /**
     * The spellings the candidates give for the keys after the spelt start, longest reading first
     * as the candidates come: for T9 "64426" e.g. "ni'hao", "ni", "mi". Only the schemas whose keys
     * stand one for each letter (T9 and 26-key pinyin) have them.
     */
    private fun prefixesOf(candidates: List<FullCandidate>, input: String): List<SchemaPrefix> {
        if (schema != "t9_pinyin" && schema != "pinyin") return emptyList()
        val fixed = input.substring(0, fixedLength.coerceAtMost(input.length))
        val fixedSyllables = fixed.split('\'').count { it.isNotEmpty() }
        val rest = input.substring(fixed.length).filter { it != '\'' }
        return candidates.asSequence().mapNotNull { candidate ->
            val syllables = candidate.comment.trim().lowercase().split(Regex("[\\s']+")).filter { it.isNotEmpty() }
            if (syllables.isEmpty() || syllables.any { syllable -> !syllable.all { it in 'a'..'z' } }) return@mapNotNull null
            syllables.drop(fixedSyllables).takeIf { it.isNotEmpty() }?.joinToString("'")
        }.filter { prefix ->
            val letters = prefix.filter { it != '\'' }
            letters.length <= rest.length && if (schema == "t9_pinyin") {
                PinyinIndex.toT9Digits(letters) == PinyinIndex.toT9Digits(rest.substring(0, letters.length))
            } else {
                letters == rest.substring(0, letters.length)
            }
        }.distinct().toList()
    }
}
