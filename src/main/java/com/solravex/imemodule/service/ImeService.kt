/*
 * Runs the input method service: it owns the keyboard view, loads the decoding engine in the
 * background, and carries out text edits for the keyboard on the current editor connection.
 * Platform callbacks for start input, window show and hide, selection updates and insets drive it.
 * They bump a session generation, reset a tracked selection mirror and apply preference changes
 * that were held back until then. Each engine load carries its own generation counter, so late
 * callbacks from an older load or from a destroyed service are dropped, and failed loads retry a
 * bounded number of times. Edits are recorded with their before and after text and surrounding
 * context so undo and redo can find the text again by anchor, and password-like editors are kept
 * out of that record.
 */
package com.solravex.imemodule.service

import android.content.BroadcastReceiver
import android.content.ClipboardManager
import android.content.Context
import android.content.IntentFilter
import android.content.res.Configuration
import android.inputmethodservice.InputMethodService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.InputType
import android.util.Log
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import com.luck.inputcore.core.HandWriting
import com.luck.inputcore.core.Kernel
import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.data.theme.ThemeManager
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ClipboardContentListener
import unnamed.ClipboardHelper
import unnamed.CurrentEditorIdentityRef
import unnamed.DarkModeUtils
import unnamed.DisplaySettings
import unnamed.EditorIdentity
import unnamed.EditorOperation
import unnamed.EditorSelectionSnapshot
import unnamed.EditorTextAnchor
import unnamed.EditorWordSnapshot
import unnamed.EmojiHolderStore
import unnamed.ImeDiagnostics
import unnamed.ImeSettings
import unnamed.ImeTextEditor
import unnamed.InputView
import unnamed.IntClamp
import unnamed.KeyboardLayout
import unnamed.KeyboardLayoutCache
import unnamed.KeyboardManager
import unnamed.OnboardingManager
import unnamed.PreferenceBroadcast
import unnamed.PreferenceSyncListener
import unnamed.PrepareState
import unnamed.ReplaceResult
import unnamed.RimeAssetInstaller
import unnamed.ServiceHolder
import unnamed.SettingsReceiver
import unnamed.TextWrapper
import unnamed.ThemeListener
import unnamed.UndoHistory

class ImeService : InputMethodService() {

    companion object {
        private const val DEBUG_AI_EXPERT_ACTION = "com.solravex.imemodule.DEBUG_AI_EXPERT"
        private const val TAG = "solraVexSDK-Service"
        /**
         * Upper bound on the value engineRetryAttempt may reach before automatic retries stop; a
         * start with resetAttempts sets it back to zero.
         */
        private const val MAX_ENGINE_AUTO_RETRIES = 3

        /**
         * Number of characters of context kept on each side of an edited span, so the journal can
         * locate the span again later.
         */
        private const val JOURNAL_ANCHOR_LENGTH = 32
        /**
         * Longest text read back or journaled: captureTextBeforeCursor refuses longer expectations
         * and clearSurroundingText skips journaling longer field content.
         */
        private const val MAX_JOURNAL_TEXT_LENGTH = 20_000
        /**
         * Preference keys whose change only needs the engine options reapplied through
         * Kernel.nativeUpdateImeOption.
         */
        private val RIME_OPTION_PREFERENCE_KEYS = setOf(
            "chinese_jian_fan_enable",
            "chinese_association_enable",
            "emoji_input_enable",
        )

        /**
         * Preference keys that change the decoder schema; a change also marks the keyboard caches
         * for rebuild.
         */
        private val INPUT_MODE_PREFERENCE_KEYS = setOf(
            "input_method_pinyin_mode_rime",
        )

        /**
         * Preference keys that affect layout, sizing or key drawing; a change only sets
         * pendingKeyboardRebuild, which is applied on the next start input or window show.
         */
        private val KEYBOARD_REBUILD_PREFERENCE_KEYS = setOf(
            "keyboard_height_ratio",
            "keyboard_height_ratio_landscape",
            "candidates_height_ratio",
            "candidates_height_ratio_landscape",
            "keyboard_mode_float",
            "keyboard_mode_float_landscape",
            "keyboard_padding_bottom",
            "keyboard_padding_right",
            "keyboard_padding_bottom_landscape",
            "keyboard_padding_right_landscape",
            "keyboard_padding_bottom_normal",
            "keyboard_padding_right_normal",
            "candidate_size_input_setting",
            "keyboard_abc_number_line_enable",
            "double_pinyin_schema_mode",
            "input_method_pinyin_mode",
            "input_default_method_mode",
            "keyboard_one_handed_mod_enable",
            "keyboard_one_handed_mod",
            "hand_writing_width",
            "hand_writing_speed",
            "clipboard_layout_mode",
            "half_width_symbols_tips",
            "keyboard_font_bold_enable",
            "keyboard_symbol_show_enable",
            "keyboard_symbol_slide_up_mod",
            "keyboard_mnemonic_show_enable",
            "keyboard_delete_location_top",
            "key_border",
            "keyboard_key_margin_x",
            "keyboard_key_margin_y",
            "key_radius",
        )

        /**
         * Delays measured from the same moment, so scheduleShowAfterExternalUi makes four
         * independent posts rather than a chain; the last try runs 1400 ms after scheduling.
         */
        private val EXTERNAL_UI_RESTORE_DELAYS_MS = longArrayOf(80, 280, 700, 1_400)
        /**
         * Backoff indexed by attempt minus one: the first failed attempt waits 150 ms, the second
         * 500 ms, and an index outside the array falls back to the last value, 1500 ms.
         */
        private val ENGINE_RETRY_DELAYS_MS = longArrayOf(150, 500, 1_500)

        /**
         * Main-thread handler shared by all instances, used for delayed UI work and to bring
         * engine callbacks back onto the main thread.
         */
        internal val mainHandler = Handler(Looper.getMainLooper())

        /**
         * The live service, set in onCreate and cleared in onDestroy only while it still points at
         * the instance being destroyed, so an older instance cannot unset a newer one.
         */
        internal val activeService = AtomicReference<ImeService?>()

        @JvmStatic
        fun requestHideForBackApp(): Boolean {
            val service = activeService.get() ?: return false
            service.runCatching {
                requestHideSelf(0)
            }.onFailure {
                Log.i(TAG, "requestHideSelf skipped: ${it::class.java.simpleName}")
            }
            return true
        }
    }

    var myPackageName: String? = ""
    /**
     * Coroutines start on the main thread, immediately when already there; the supervisor keeps
     * one failing child from cancelling the others, and onDestroy cancels the whole scope.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    lateinit var mInputView: InputView
    var inputRoot: FrameLayout? = null
        internal set
    /**
     * Last editor info from onStartInputView; used to replay start input after a late attach, for
     * the identity's field id, and for the sensitive-editor check.
     */
    private var pendingEditorInfo: EditorInfo? = null

    /**
     * Ensures at most one delayed start-input post is pending at a time.
     */
    @Volatile
    private var pendingStartInputPosted = false

    /**
     * Set when a cross-process change to engine options arrives; cleared by
     * applyPendingEnginePreferenceRefresh when it applies the change.
     */
    @Volatile
    private var pendingRimeOptionRefresh = false

    /**
     * Set when a cross-process schema change arrives; cleared only when the engine is ready to
     * reload the schema.
     */
    @Volatile
    private var pendingInputModeRefresh = false

    /**
     * Set for layout-affecting preference changes; cleared by
     * applyPendingKeyboardPreferenceRefresh once the caches are reloaded.
     */
    @Volatile
    private var pendingKeyboardRebuild = false
    var currentInputPackageName: String? = null

    // IME 引擎状态
    @Volatile
    internal var imeEngineReady = false

    /**
     * True while a schema load is in flight; it blocks a second load until the posted callback, a
     * runtime error or a reset clears it.
     */
    @Volatile
    internal var imeEngineInitializing = false
    /**
     * Counts load attempts since the last reset; it increases each time a load actually starts.
     */
    internal var engineRetryAttempt = 0
    /**
     * The pending delayed retry; cancelled when a new load starts, when a newer failure schedules
     * its own retry, or in onDestroy.
     */
    private var engineRetryJob: Job? = null
    /**
     * Undo and redo journal of edits made through this service; cleared at the start of each
     * editor session.
     */
    private val editorOperationJournal = UndoHistory()
    /**
     * Created on first use; the lambda reads the current input connection at each call instead of
     * keeping one connection.
     */
    private val editorSelectionGateway: ImeTextEditor by lazy {
        val currentEditor = CurrentEditorIdentityRef(this)
        ImeTextEditor({ currentInputConnection }, currentEditor)
    }

    /**
     * Mirror of the editor selection, never negative, updated from onStartInputView,
     * onUpdateSelection and after each edit made here; edits compute journal offsets from it
     * without querying the editor.
     */
    @Volatile
    private var editorSelectionStart: Int = 0

    @Volatile
    private var editorSelectionEnd: Int = 0

    /**
     * Increased on each onStartInputView; delayed work compares it with the value it captured and
     * stops once the editor session has changed.
     */
    @Volatile
    private var editorSessionGeneration: Long = 0

    /**
     * Increased on each engine load and in onDestroy; an engine callback or a retry acts only if
     * it still carries the current value.
     */
    @Volatile
    internal var engineLoadGeneration: Long = 0
    /**
     * Set in onDestroy and checked by every delayed task before it touches the view or the engine.
     */
    internal var destroyed = false
    /**
     * Tracks the window between onWindowShown and onWindowHidden; gates the clipboard listener and
     * the external UI restore.
     */
    internal var isWindowShown = false
    /**
     * Highest runtime error sequence already handled, so repeated reports are ignored.
     */
    internal var lastRuntimeErrorSequence = 0L

    private var debugAiExpertReceiver: BroadcastReceiver? = null
    /**
     * Registration flags let onDestroy remove only what onCreate managed to register.
     */
    private var themeListenerRegistered = false
    private var clipboardListenerRegistered = false
    private var preferenceSyncListenerRegistered = false
    private var fullDisplaySettingsReceiverRegistered = false
    private lateinit var onThemeChangeListener: ThemeListener
    private lateinit var clipboardUpdateContentListener: ClipboardContentListener<String>
    private lateinit var fullDisplaySettingsReceiver: BroadcastReceiver

    private var visibleClipboardListenerRegistered = false
    /**
     * Registered only while the window is shown; each clipboard change is captured and may open
     * the banghuifu panel.
     */
    private val visibleClipboardListener = ClipboardManager.OnPrimaryClipChangedListener {
        if (isWindowShown && ::mInputView.isInitialized) {
            captureVisibleClipboard(reason = "primaryClipChanged", primaryClipChanged = true)
        }
    }

    /**
     * Receives the key of each preference changed in another process.
     */
    private val preferenceSyncListener = PreferenceSyncListener { key ->
        onCrossProcessPreferenceSynced(key)
    }

    /**
     * Applies deferred engine changes only when the engine is ready and the Rime backend is
     * active; otherwise the flags stay set and a later call from start input, window show or a
     * preference sync applies them. Each flag is cleared before its work starts, so a change
     * arriving during that work sets it again.
     */
    fun applyPendingEnginePreferenceRefresh(reason: String) {
        if (!imeEngineReady || !Kernel.isRimeBackendActive) return
        if (pendingRimeOptionRefresh) {
            pendingRimeOptionRefresh = false
            Kernel.nativeUpdateImeOption()
            Log.i(TAG, "applied Rime options reason=$reason")
        }
        if (pendingInputModeRefresh) {
            pendingInputModeRefresh = false
            // The schema is read at apply time, so several input-mode changes in a row collapse
            // into one reload of the latest value.
            val schemaId = currentDecoderSchema()
            Kernel.initImeSchema(schemaId) { success ->
                Log.i(TAG, "applied cross-process schema=$schemaId success=$success reason=$reason")
            }
        }
    }

    /**
     * Reloads display settings and the layout cache, then clears the keyboard cache only if the
     * view exists; with rebuildViewNow the default input type is applied at once, as onWindowShown
     * asks, while start input leaves that to the view's own start.
     */
    private fun applyPendingKeyboardPreferenceRefresh(reason: String, rebuildViewNow: Boolean = false) {
        if (!pendingKeyboardRebuild) return
        pendingKeyboardRebuild = false
        DisplaySettings.getInstance().reloadPreferences()
        KeyboardLayoutCache.getInstance().reload()
        if (::mInputView.isInitialized) {
            KeyboardManager.getInstance().clearCache()
            if (rebuildViewNow) {
                KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
            }
        }
        Log.i(TAG, "rebuilt keyboard preference caches reason=$reason")
    }

    /**
     * Sorts a changed key into one of three groups; keys in no group are only logged.
     */
    private fun onCrossProcessPreferenceSynced(key: String) {
        when {
            key in RIME_OPTION_PREFERENCE_KEYS -> {
                pendingRimeOptionRefresh = true
                // The view's option state is refreshed at once, even before the engine is ready,
                // so toggles show the new value before the engine applies it.
                if (::mInputView.isInitialized) {
                    mInputView.refreshOptionState()
                }
                applyPendingEnginePreferenceRefresh("preference:$key")
            }

            key in INPUT_MODE_PREFERENCE_KEYS -> {
                pendingInputModeRefresh = true
                // A schema change can also change the keyboard, so the keyboard caches are marked
                // for rebuild as well.
                pendingKeyboardRebuild = true
                applyPendingEnginePreferenceRefresh("preference:$key")
            }

            key in KEYBOARD_REBUILD_PREFERENCE_KEYS -> {
                pendingKeyboardRebuild = true
                // The rebuild is applied on the next start input or when the window is shown.
            }
        }
        Log.i(
            TAG,
            "cross-process preference runtime key=$key options=$pendingRimeOptionRefresh inputMode=$pendingInputModeRefresh keyboard=$pendingKeyboardRebuild",
        )
    }

    /**
     * Takes the generation of the load that failed; the retry only runs if no newer load has
     * started by then.
     */
    fun scheduleImeEngineRetry(failedGeneration: Long) {
        if (destroyed) return
        val attempt = engineRetryAttempt
        // Example: after the third load engineRetryAttempt is 3, so no further automatic retry is
        // scheduled until something resets the count.
        if (attempt >= MAX_ENGINE_AUTO_RETRIES) return
        var delayMs = ENGINE_RETRY_DELAYS_MS.getOrElse(attempt - 1) { ENGINE_RETRY_DELAYS_MS.last() }
        // When asset preparation failed, the wait is at least 5200 ms, so a first retry waits 5200
        // ms instead of 150 ms.
        if (RimeAssetInstaller.state == PrepareState.FAILED) {
            delayMs = maxOf(delayMs, 5_200L)
        }
        // Only one retry is ever pending; a newer failure replaces the older timer.
        engineRetryJob?.cancel()
        engineRetryJob = serviceScope.launch {
            delay(delayMs)
            // If another load started meanwhile or the service was destroyed, the retry does
            // nothing.
            if (!destroyed && failedGeneration == engineLoadGeneration) {
                startImeEngineLoading("autoRetry")
            }
        }
    }

    /**
     * Brings the keyboard back after another screen only while the editor session still has the
     * given generation.
     */
    fun requestShowAfterExternalUi(
        expectedEditorGeneration: Long,
        reason: String,
    ) {
        scheduleShowAfterExternalUi(reason) {
            expectedEditorGeneration == editorSessionGeneration
        }
    }

    /**
     * Matches the editor either by the same session generation or, when a package name was known,
     * by the same package and field id, so a new session in the same field still counts.
     */
    internal fun requestShowAfterExternalUi(expectedEditor: EditorIdentity, reason: String) {
        scheduleShowAfterExternalUi(reason) {
            val current = currentEditorIdentity()
            expectedEditor.sessionGeneration == current.sessionGeneration ||
                (
                    expectedEditor.packageName.isNotBlank() &&
                        expectedEditor.packageName == current.packageName &&
                        expectedEditor.fieldId == current.fieldId
                    )
        }
    }

    /**
     * Posts one restore try for each delay. Each try checks on its own that the service is alive,
     * the editor is still the expected one and the window is hidden, and only then asks for an
     * implicit show. Tries after a successful show return early because isWindowShown is then
     * true.
     */
    private fun scheduleShowAfterExternalUi(
        reason: String,
        isExpectedEditor: () -> Boolean,
    ) {
        EXTERNAL_UI_RESTORE_DELAYS_MS.forEachIndexed { attempt, delayMs ->
            mainHandler.postDelayed({
                if (destroyed || !isExpectedEditor()) {
                    // The skip is logged only for the first try, so one skipped restore writes one
                    // line instead of four.
                    if (attempt == 0) {
                        Log.i(
                            TAG,
                            "external UI restore skipped reason=$reason current=$editorSessionGeneration destroyed=$destroyed",
                        )
                    }
                    return@postDelayed
                }
                if (isWindowShown) {
                    return@postDelayed
                }
                val connected = currentInputConnection != null
                requestShowSelf(InputMethodManager.SHOW_IMPLICIT)
                Log.i(TAG, "external UI restore requested reason=$reason attempt=$attempt connection=$connected")
            }, delayMs)
        }
    }

    /**
     * Creates the keyboard view on first call and moves it into the given root. Creation and
     * attach failures are reported and rethrown, so the caller can schedule a retry.
     */
    fun attachInputView(root: FrameLayout) {
        Log.i(TAG, "attachInputView start inputViewInitialized=${::mInputView.isInitialized}")
        if (!::mInputView.isInitialized) {
            val viewCreateStart = SystemClock.elapsedRealtime()
            try {
                mInputView = InputView(baseContext, this)
            } catch (t: Throwable) {
                recordStartupFailure("VIEW_CREATE", t)
                throw t
            }
            Log.i(TAG, "attachInputView create InputView cost=${SystemClock.elapsedRealtime() - viewCreateStart}ms")
        }
        // The view may still belong to an earlier root, so it is removed from that parent before
        // the new root is emptied and filled with it at full size.
        if (mInputView.parent != root) {
            val viewAttachStart = SystemClock.elapsedRealtime()
            try {
                (mInputView.parent as? ViewGroup)?.removeView(mInputView)
                root.removeAllViews()
                root.addView(mInputView, FrameLayout.LayoutParams(-1, -1))
            } catch (t: Throwable) {
                recordStartupFailure("VIEW_ATTACH", t)
                throw t
            }
            Log.i(TAG, "attachInputView add view cost=${SystemClock.elapsedRealtime() - viewAttachStart}ms")
        }
        // A start input that arrived before the view existed is replayed shortly after attach.
        schedulePendingStartInput(root)
        Log.i(TAG, "attachInputView end")
    }

    /**
     * Retries attach at most three times, 120, 240 and 360 ms after each failure; a retry is
     * dropped once the service is destroyed or the root has been replaced.
     */
    fun scheduleInputViewAttachRetry(root: FrameLayout, attempt: Int) {
        if (destroyed || attempt > 3) return
        root.postDelayed({
            if (destroyed || inputRoot !== root) return@postDelayed
            try {
                attachInputView(root)
            } catch (t: Throwable) {
                Log.e(TAG, "keyboard shell attach retry failed attempt=$attempt", t)
                scheduleInputViewAttachRetry(root, attempt + 1)
            }
        }, minOf(120L * attempt, 500L))
    }

    /**
     * Captures the session generation and, 80 ms later, starts input with the latest pending
     * editor info. This happens only if the session has not changed and the view is attached under
     * this same root.
     */
    private fun schedulePendingStartInput(root: FrameLayout) {
        if (pendingStartInputPosted) return
        pendingStartInputPosted = true
        val scheduledGeneration = editorSessionGeneration
        root.postDelayed({
            val info = pendingEditorInfo
            // The flag is cleared before any check, so a later attach can post again even when
            // this post does nothing.
            pendingStartInputPosted = false
            if (info == null) return@postDelayed
            if (destroyed || inputRoot !== root || !::mInputView.isInitialized) return@postDelayed
            if (scheduledGeneration != editorSessionGeneration) {
                Log.i(
                    TAG,
                    "skip stale attachDelayed start scheduledGeneration=$scheduledGeneration currentGeneration=$editorSessionGeneration",
                )
                return@postDelayed
            }
            startInputViewSafely(info, false, "attachDelayed")
        }, 80)
    }

    /**
     * Starts an engine load unless one is already running; if the engine is already ready, it only
     * notifies the view again. Otherwise it bumps the load generation, counts the attempt, shows a
     * status message and runs the schema init from the IO dispatcher.
     */
    fun startImeEngineLoading(reason: String, resetAttempts: Boolean = false) {
        if (destroyed) return
        if (imeEngineReady && Kernel.isRimeBackendActive) {
            if (::mInputView.isInitialized) {
                mInputView.onImeEngineReady()
            }
            return
        }
        // Ready is cleared even when a load is already running, so callers see the engine as
        // unavailable until that load reports.
        imeEngineReady = false
        if (imeEngineInitializing) return
        // The attempt count is reset only when a load actually starts here.
        if (resetAttempts) engineRetryAttempt = 0
        engineRetryJob?.cancel()
        engineRetryJob = null
        imeEngineInitializing = true
        engineLoadGeneration += 1
        val generation = engineLoadGeneration
        engineRetryAttempt += 1
        val attempt = engineRetryAttempt
        val schemaId = currentDecoderSchema()
        if (::mInputView.isInitialized) {
            mInputView.showStatusMessage(0, "正在准备输入法")
        }
        Log.i(
            TAG,
            "ime engine prepare scheduled reason=$reason generation=$generation attempt=$attempt schema=$schemaId",
        )
        serviceScope.launch(Dispatchers.IO) {
            // The callback may arrive on any thread, so its result is posted to the main thread
            // and applied only if no newer load started and the service is alive.
            Kernel.initImeSchema(schemaId) { success ->
                mainHandler.post {
                    if (destroyed || generation != engineLoadGeneration) return@post
                    imeEngineInitializing = false
                    imeEngineReady = success
                    Log.i(
                        TAG,
                        "ime engine prepare finished reason=$reason generation=$generation attempt=$attempt success=$success",
                    )
                    if (success) {
                        if (::mInputView.isInitialized) {
                            mInputView.onImeEngineReady()
                        }
                    } else {
                        scheduleImeEngineRetry(generation)
                    }
                }
            }
        }
    }

    /**
     * Sequences at or below the last handled one are ignored, so one error reported twice restarts
     * the load once. Both flags are cleared so that a load already in flight does not block the
     * restart, and the new generation makes that older load's result be dropped.
     */
    fun onImeEngineRuntimeError(sequence: Long, message: String) {
        serviceScope.launch {
            if (sequence <= lastRuntimeErrorSequence) return@launch
            lastRuntimeErrorSequence = sequence
            Log.e(TAG, "ime engine runtime error sequence=$sequence message=$message")
            imeEngineReady = false
            imeEngineInitializing = false
            startImeEngineLoading("runtimeError", resetAttempts = true)
        }
    }

    /**
     * Applies deferred preference changes and then starts input on the view. On failure it reports
     * the error and retries up to two more times, after 80 and 160 ms, only while the same editor
     * session is current.
     */
    private fun startInputViewSafely(
        info: EditorInfo,
        restarting: Boolean,
        source: String,
        retryCount: Int = 0,
    ) {
        val startTime = SystemClock.elapsedRealtime()
        try {
            Log.i(
                TAG,
                "startInputViewSafely start source=$source package=${info.packageName} restarting=$restarting ${describeEditorInfo(info)}",
            )
            applyPendingKeyboardPreferenceRefresh(source, rebuildViewNow = false)
            applyPendingEnginePreferenceRefresh(source)
            mInputView.startInput(info, restarting)
            Log.i(
                TAG,
                "startInputViewSafely end source=$source cost=${SystemClock.elapsedRealtime() - startTime}ms",
            )
        } catch (t: Throwable) {
            Log.e(TAG, "startInputViewSafely failed source=$source attempt=$retryCount", t)
            recordStartupFailure("START_INPUT", t, retryCount, editorSessionGeneration)
            val session = editorSessionGeneration
            if (retryCount < 2) {
                inputRoot?.postDelayed({
                    if (!destroyed && session == editorSessionGeneration && ::mInputView.isInitialized) {
                        startInputViewSafely(info, restarting, "$source-retry", retryCount + 1)
                    }
                }, 80L * (retryCount + 1))
            }
        }
    }

    /**
     * Sends modifier downs, then the key down and up with the combined meta state, then modifier
     * ups in reverse order, all with one shared down time. Example: ctrl and shift give ctrl down,
     * shift down, key down, key up, shift up, ctrl up.
     */
    fun sendCombinationKeyEvents(
        keyEventCode: Int,
        alt: Boolean = false,
        ctrl: Boolean = false,
        shift: Boolean = false,
    ) {
        var flags = 0
        if (alt) flags = flags or KeyEvent.META_ALT_ON or KeyEvent.META_ALT_LEFT_ON
        if (ctrl) flags = flags or KeyEvent.META_CTRL_ON or KeyEvent.META_CTRL_LEFT_ON
        if (shift) flags = flags or KeyEvent.META_SHIFT_ON or KeyEvent.META_SHIFT_LEFT_ON
        val eventTime = SystemClock.uptimeMillis()
        if (alt) sendDownKeyEvent(eventTime, KeyEvent.KEYCODE_ALT_LEFT)
        if (ctrl) sendDownKeyEvent(eventTime, KeyEvent.KEYCODE_CTRL_LEFT)
        if (shift) sendDownKeyEvent(eventTime, KeyEvent.KEYCODE_SHIFT_LEFT)
        sendDownKeyEvent(eventTime, keyEventCode, flags)
        sendUpKeyEvent(eventTime, keyEventCode, flags)
        if (shift) sendUpKeyEvent(eventTime, KeyEvent.KEYCODE_SHIFT_LEFT)
        if (ctrl) sendUpKeyEvent(eventTime, KeyEvent.KEYCODE_CTRL_LEFT)
        if (alt) sendUpKeyEvent(eventTime, KeyEvent.KEYCODE_ALT_LEFT)
    }

    /**
     * Chooses what Enter does. Editors with no input class get a raw Enter key, and an editor with
     * both a custom label and id gets that action. A fixed set of package names gets send, and
     * done is used when the editor names no action; otherwise the editor's own action runs.
     * Missing editor info ends the method without sending anything.
     */
    fun sendEnterKeyEvent() {
        val connection = currentInputConnection ?: return
        runCatching {
            val editorInfo = EmojiHolderStore.instance.currentEditorInfo() ?: return
            Log.i(
                TAG,
                "sendEnterKeyEvent package=$currentInputPackageName ${describeEditorInfo(editorInfo)}",
            )
            // The class mask is applied before the comparison, so this is true only for editors
            // whose input class is TYPE_NULL.
            val isNullInputClass = editorInfo.inputType and InputType.TYPE_MASK_CLASS == InputType.TYPE_NULL
            if (isNullInputClass) {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER)
                return@runCatching
            }

            val action = editorInfo.actionLabel
            val actionId = editorInfo.actionId
            if (action?.isNotEmpty() == true && actionId != 0) {
                connection.performEditorAction(actionId)
                return@runCatching
            }

            // The editor info's package name is preferred; the name saved at the last start input
            // is the fallback.
            val pkg = editorInfo.packageName ?: currentInputPackageName
            if (isChatSendPackage(pkg)) {
                connection.performEditorAction(EditorInfo.IME_ACTION_SEND)
                return@runCatching
            }

            val editorInfoAction = editorInfo.imeOptions and EditorInfo.IME_MASK_ACTION
            val useDone =
                editorInfoAction == EditorInfo.IME_ACTION_NONE || editorInfoAction == EditorInfo.IME_ACTION_UNSPECIFIED

            if (useDone) {
                connection.performEditorAction(EditorInfo.IME_ACTION_DONE)
            } else {
                connection.performEditorAction(editorInfoAction)
            }
        }.onFailure {
            Log.w(TAG, "sendEnterKeyEvent failed", it)
        }
    }

    /**
     * Fixed set of package names for which Enter performs the send action.
     */
    private fun isChatSendPackage(packageName: String?): Boolean =
        packageName == "com.tencent.mm" ||
            packageName == "com.tencent.mobileqq" ||
            packageName == "com.tencent.tim" ||
            packageName == "com.ss.android.ugc.aweme" ||
            packageName == "com.smile.gifmaker" ||
            packageName == "com.kwai.videoeditor"

    /**
     * Builds a soft-keyboard key down that uses the given time as both down time and event time;
     * errors are logged and swallowed.
     */
    fun sendDownKeyEvent(eventTime: Long, keyEventCode: Int, metaState: Int = 0) {
        val connection = currentInputConnection ?: return
        runCatching {
            connection.sendKeyEvent(
                KeyEvent(
                    eventTime,
                    eventTime,
                    KeyEvent.ACTION_DOWN,
                    keyEventCode,
                    0,
                    metaState,
                    KeyCharacterMap.VIRTUAL_KEYBOARD,
                    keyEventCode,
                    KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE,
                ),
            )
        }.onFailure {
            Log.w(TAG, "sendDownKeyEvent failed", it)
        }
    }

    /**
     * The up event keeps the original down time but takes the current time as its event time.
     */
    fun sendUpKeyEvent(eventTime: Long, keyEventCode: Int, metaState: Int = 0) {
        val connection = currentInputConnection ?: return
        runCatching {
            connection.sendKeyEvent(
                KeyEvent(
                    eventTime,
                    SystemClock.uptimeMillis(),
                    KeyEvent.ACTION_UP,
                    keyEventCode,
                    0,
                    metaState,
                    KeyCharacterMap.VIRTUAL_KEYBOARD,
                    keyEventCode,
                    KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE,
                ),
            )
        }.onFailure {
            Log.w(TAG, "sendUpKeyEvent failed", it)
        }
    }

    private fun describeEditorInfo(info: EditorInfo): String {
        val inputType = info.inputType
        val imeOptions = info.imeOptions
        return "inputType=$inputType imeOptions=$imeOptions action=${imeOptions and EditorInfo.IME_MASK_ACTION} actionId=${info.actionId} actionLabel=${info.actionLabel} fieldId=${info.fieldId} fieldName=${info.fieldName} private=${info.privateImeOptions}"
    }

    fun isImeEngineReadyForInput(): Boolean = imeEngineReady

    /**
     * Restarts loading with a fresh attempt count only when neither a retry is pending nor a load
     * is running.
     */
    fun onInputRequestedWhileEngineUnavailable() {
        startImeEngineLoading(
            reason = "inputRequested",
            resetAttempts = engineRetryJob?.isActive != true && !imeEngineInitializing,
        )
    }

    /**
     * Forces the view to match its parent's height whenever it already has layout params.
     */
    override fun setInputView(view: View) {
        super.setInputView(view)
        val params = view.layoutParams ?: return
        if (params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            view.layoutParams = params
        }
    }

    /**
     * Fullscreen extract mode is never used.
     */
    override fun onEvaluateFullscreenMode(): Boolean = false

    /**
     * While the keyboard is shown, first presses of non-system keys are consumed; repeats and
     * system keys go to the platform.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.repeatCount != 0) return super.onKeyDown(keyCode, event)
        return if (isInputViewShown && !event.isSystem) true else super.onKeyDown(keyCode, event)
    }

    /**
     * The view handles the key on release; if no view exists while the engine is loading and the
     * keyboard is shown, releases are swallowed.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (isInputViewShown && ::mInputView.isInitialized) {
            if (mInputView.processKey(event)) return true
            return super.onKeyUp(keyCode, event)
        }
        if (isInputViewShown && imeEngineInitializing) return true
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Registers listeners and receivers, setting a flag after each one so onDestroy removes only
     * those that succeeded. Any failure is logged, and the service stays alive with whatever was
     * registered up to that point.
     */
    override fun onCreate() {
        Log.i(TAG, "onCreate start")
        val start = SystemClock.elapsedRealtime()
        super.onCreate()
        destroyed = false
        activeService.set(this)
        runCatching {
            ImeSdkApplication.prepareForImeService(this).warmUpMiaoyuAfterImeStarted()
            EmojiHolderStore.instance.attachService(this)
            myPackageName = packageName
            // Must run before the registrations below, which use the lateinit listeners it
            // creates.
            initListeners()
            PreferenceBroadcast.addListener(preferenceSyncListener)
            preferenceSyncListenerRegistered = true
            ThemeManager.addThemeChangeListener(onThemeChangeListener)
            themeListenerRegistered = true
            ServiceHolder.getService().layoutPrefs.clipboardContent.addListener(clipboardUpdateContentListener)
            clipboardListenerRegistered = true
            OnboardingManager.initOnboardingState(this, ServiceHolder.getService().layoutPrefs.layoutOnboarding.preferences)
            val filter = IntentFilter("com.solravex.imemodule.action.FULL_DISPLAY_KEYBOARD_CHANGED")
                .apply {
                    addAction("com.solravex.imemodule.action.BANGHUIFU_CLIPBOARD_CHANGED")
                    addAction("com.solravex.imemodule.action.INPUT_FEEDBACK_CHANGED")
                    addAction("com.solravex.imemodule.action.THEME_CHANGED")
                }
            // From API 33 on, the receiver is registered as not exported, so broadcasts from other
            // apps do not reach it.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(fullDisplaySettingsReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(fullDisplaySettingsReceiver, filter)
            }
            fullDisplaySettingsReceiverRegistered = true
            Log.i(TAG, "onCreate end cost=${SystemClock.elapsedRealtime() - start}ms")
        }.onFailure { error ->
            Log.e(TAG, "onCreate failed, keep service alive", error)
        }
    }

    /**
     * Always returns a root frame, even when preparation fails; in that case attach is retried
     * later. The engine load starts in both paths with a fresh attempt count.
     */
    override fun onCreateInputView(): View {
        Log.i(TAG, "onCreateInputView start")
        val start = SystemClock.elapsedRealtime()
        return runCatching {
            ImeSdkApplication.prepareForImeService(this)
            FrameLayout(this).also { root ->
                inputRoot = root
                runCatching {
                    attachInputView(root)
                }.onFailure { error ->
                    Log.e(TAG, "initial keyboard shell attach failed", error)
                    scheduleInputViewAttachRetry(root, 1)
                }
                startImeEngineLoading("createInputView", resetAttempts = true)
                Log.i(TAG, "onCreateInputView end cost=${SystemClock.elapsedRealtime() - start}ms")
            }
        }.getOrElse { error ->
            Log.e(TAG, "onCreateInputView failed", error)
            FrameLayout(this).also { root ->
                inputRoot = root
                scheduleInputViewAttachRetry(root, 1)
                startImeEngineLoading("createInputViewCatch", resetAttempts = true)
            }
        }
    }

    /**
     * Tears down view state and listeners, bumps the load generation so pending engine callbacks
     * and retries do nothing, and cancels the scope. Cleanup errors are logged, and the platform
     * teardown still runs.
     */
    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        activeService.compareAndSet(this, null)
        runCatching {
            if (::mInputView.isInitialized) {
                val view = mInputView
                view.panelSession.cancel()
                view.dismissPanel("panel_cancelled")
                InputView.clearPanels(view)
                view.showAiPanel(false)
                view.setToolbarExpanded(false)
                view.backgroundTasks.cancel()
                // released guards against moving the view lifecycle to destroyed twice.
                if (!view.released) {
                    view.released = true
                    view.lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
                }
            }
            if (themeListenerRegistered && ::onThemeChangeListener.isInitialized) {
                ThemeManager.removeThemeChangeListener(onThemeChangeListener)
                themeListenerRegistered = false
            }
            if (clipboardListenerRegistered && ::clipboardUpdateContentListener.isInitialized) {
                ImeSettings.instance!!.layoutPrefs.clipboardContent.removeListener(clipboardUpdateContentListener)
                clipboardListenerRegistered = false
            }
            if (fullDisplaySettingsReceiverRegistered && ::fullDisplaySettingsReceiver.isInitialized) {
                unregisterReceiver(fullDisplaySettingsReceiver)
                fullDisplaySettingsReceiverRegistered = false
            }
            debugAiExpertReceiver?.let { unregisterReceiver(it) }
            debugAiExpertReceiver = null
            if (preferenceSyncListenerRegistered) {
                PreferenceBroadcast.removeListener(preferenceSyncListener)
                preferenceSyncListenerRegistered = false
            }
            unregisterVisibleClipboardListener()
            inputRoot = null
            pendingEditorInfo = null
            pendingStartInputPosted = false
            destroyed = true
            engineLoadGeneration += 1
            engineRetryJob?.cancel()
            engineRetryJob = null
            serviceScope.cancel()
        }.onFailure { error ->
            Log.e(TAG, "onDestroy cleanup failed", error)
        }
        super.onDestroy()
    }

    /**
     * Begins a new editor session: bumps the generation, seeds the selection mirror from the
     * editor info, and clears the journal and the view's editor state. It then starts input on the
     * view if one exists; otherwise the pending info is replayed after attach.
     */
    override fun onStartInputView(info: EditorInfo, restarting: Boolean) {
        Log.i(
            TAG,
            "onStartInputView start package=${info.packageName} restarting=$restarting ${describeEditorInfo(info)}",
        )
        runCatching {
            editorSessionGeneration += 1
            // The initial selection can be negative when unknown, so the mirror is clamped to
            // zero.
            editorSelectionStart = info.initialSelStart.coerceAtLeast(0)
            editorSelectionEnd = info.initialSelEnd.coerceAtLeast(0)
            editorOperationJournal.clear()
            if (::mInputView.isInitialized) {
                mInputView.resetEditorState()
            }
            ImeSdkApplication.prepareForImeService(this)
            EmojiHolderStore.instance.setEditorInfo(info)
            currentInputPackageName = info.packageName
            pendingEditorInfo = info

            if (::mInputView.isInitialized) {
                startInputViewSafely(info, restarting, "service")
            }
            if (::mInputView.isInitialized) {
                captureVisibleClipboard(reason = "startInputView", primaryClipChanged = false)
            }
            // A retry already pending keeps its attempt count; otherwise loading restarts from
            // zero.
            if (!isImeEngineReadyForInput()) {
                startImeEngineLoading(
                    reason = "startInputView",
                    resetAttempts = engineRetryJob?.isActive != true,
                )
            }
            Log.i(TAG, "onStartInputView end")
        }.onFailure { error ->
            Log.e(TAG, "onStartInputView failed", error)
        }
    }

    /**
     * Applies deferred preference changes with an immediate keyboard rebuild and refreshes the
     * view on every call. The platform method is only called on the first show, so a repeated show
     * only refreshes state.
     */
    override fun onWindowShown() {
        val alreadyShown = isWindowShown
        isWindowShown = true
        registerVisibleClipboardListener()
        if (::mInputView.isInitialized) {
            applyPendingKeyboardPreferenceRefresh("windowShown", rebuildViewNow = true)
            applyPendingEnginePreferenceRefresh("windowShown")
            val iv = mInputView
            InputView.notifyErrorPanel("windowShown")
            iv.resetTouchState()
            iv.refreshCandidatesState()
            iv.refreshOptionState()
            iv.refreshKeyboardState()
            // Without a ready engine, a status message is shown and a load is requested.
            if (!iv.service.isImeEngineReadyForInput()) {
                iv.showStatusMessage(0, "正在准备输入法")
                iv.service.onInputRequestedWhileEngineUnavailable()
            } else if (iv.aiSessionOpen) {
                (KeyboardManager.instance ?: KeyboardManager().also { KeyboardManager.instance = it })
                    .preloadKeyboards()
            } else {
                iv.updateVoiceAndPanelState(false)
            }
            captureVisibleClipboard(reason = "windowShown", primaryClipChanged = false)
        }
        if (alreadyShown) {
            Log.w(TAG, "onWindowShown called while already shown; touch state refreshed")
            return
        }
        super.onWindowShown()
    }

    /**
     * Clipboard listening stops while the window is hidden, and the view is told the window went
     * away.
     */
    override fun onWindowHidden() {
        isWindowShown = false
        unregisterVisibleClipboardListener()
        if (::mInputView.isInitialized) {
            mInputView.onImeWindowHidden()
        }
        super.onWindowHidden()
    }

    /**
     * Recomputes dark mode and reapplies the current theme; the view update is launched on the
     * scope, so it runs on the main thread after this call.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ThemeManager.darkMode = DarkModeUtils.isDarkMode(newConfig)
        ThemeManager.applyTheme(ThemeManager.getCurrentTheme())
        serviceScope.launch {
            if (::mInputView.isInitialized) {
                mInputView.applyTheme()
            }
        }
    }

    override fun onTrimMemory(level: Int) {
        HandWriting.onTrimMemory(level)
        super.onTrimMemory(level)
    }

    /**
     * Keeps the selection mirror in step with the editor, clamped to zero, and forwards the change
     * to the view.
     */
    override fun onUpdateSelection(
        oldSelStart: Int,
        oldSelEnd: Int,
        newSelStart: Int,
        newSelEnd: Int,
        candidatesStart: Int,
        candidatesEnd: Int,
    ) {
        super.onUpdateSelection(
            oldSelStart,
            oldSelEnd,
            newSelStart,
            newSelEnd,
            candidatesStart,
            candidatesEnd,
        )
        editorSelectionStart = newSelStart.coerceAtLeast(0)
        editorSelectionEnd = newSelEnd.coerceAtLeast(0)

        if (::mInputView.isInitialized) {
            mInputView.updateSelection(
                oldSelStart,
                oldSelEnd,
                newSelStart,
                newSelEnd,
                candidatesEnd,
            )
        }
    }

    /**
     * Picks the view whose window position sets the keyboard top: the whole view when any AI panel
     * is shown, else the first visible overlay, else the keyboard root.
     */
    override fun onComputeInsets(outInsets: InputMethodService.Insets) {
        if (!::mInputView.isInitialized) return
        val iv = mInputView
        val aiView = (iv.aiPanelShown || iv.aiResultShown || iv.aiEditShown).takeIf { it }?.let { iv }
        val location = intArrayOf(0, 0)
        // getLocationInWindow returns Unit, so the when block only runs when there is no AI view.
        aiView?.getLocationInWindow(location) ?: when {
            iv.addPhrasesShown -> iv.mAddPhrasesLayout.getLocationInWindow(location)
            iv.searchInputShown -> iv.mSearchInputView.getLocationInWindow(location)
            iv.pasteStrShown -> iv.mPasteStrView.getLocationInWindow(location)
            else -> iv.mSkbRoot.getLocationInWindow(location)
        }
        val x = location[0]
        val y = location[1]
        val convenient = (KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }).isCompactLayout()
        // In compact layout both insets equal the screen height, so app content is not pushed up,
        // and touches outside the keyboard rectangle pass through. Example: a keyboard at x 0, y
        // 1600 sized 1080 by 700 yields the touchable region 0,1600 to 1080,2300.
        if (convenient) {
            val screenHeight =
                (KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }).screenHeight
            outInsets.contentTopInsets = screenHeight
            outInsets.visibleTopInsets = (KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }).screenHeight
            outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_REGION
            val skb: View = aiView ?: iv.mSkbRoot
            outInsets.touchableRegion.set(x, y, x + skb.width, y + skb.height)
        } else {
            // Otherwise app content ends at the keyboard top and the whole keyboard area is
            // touchable.
            outInsets.contentTopInsets = y
            outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_CONTENT
            outInsets.touchableRegion.setEmpty()
            outInsets.visibleTopInsets = y
        }
    }

    /**
     * Reports asynchronously with the current schema; the generation defaults to the engine load
     * generation, while start input failures pass the editor session generation.
     */
    private fun recordStartupFailure(
        stage: String,
        throwable: Throwable,
        attempt: Int = 0,
        generation: Long = engineLoadGeneration,
    ) {
        ImeDiagnostics.reportFailureAsync(
            this,
            stage,
            currentDecoderSchema(),
            attempt,
            generation,
            throwable,
        )
    }

    /**
     * Creates the listener objects that onCreate registers and onDestroy removes.
     */
    private fun initListeners() {
        onThemeChangeListener =
            ThemeListener {
                if (::mInputView.isInitialized) {
                    mInputView.applyTheme()
                }
            }
        clipboardUpdateContentListener =
            ClipboardContentListener { _, content ->
                if (content.isNotBlank()) {
                    if (::mInputView.isInitialized && mInputView.isShown) {
                        mInputView.refreshPasteState()
                    }
                }
            }
        fullDisplaySettingsReceiver =
            SettingsReceiver(this)
    }

    /**
     * Registers once; the flag prevents a duplicate registration when onWindowShown runs
     * repeatedly.
     */
    private fun registerVisibleClipboardListener() {
        if (visibleClipboardListenerRegistered) return
        val manager = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        manager.addPrimaryClipChangedListener(visibleClipboardListener)
        visibleClipboardListenerRegistered = true
    }

    private fun unregisterVisibleClipboardListener() {
        if (!visibleClipboardListenerRegistered) return
        val manager = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        manager?.removePrimaryClipChangedListener(visibleClipboardListener)
        visibleClipboardListenerRegistered = false
    }

    /**
     * Asks ClipboardHelper for the current clip and refreshes the paste state; the helper may call
     * back later for another refresh. Only a real clipboard change, not a show or a start, may
     * open the banghuifu panel with the new content.
     */
    private fun captureVisibleClipboard(reason: String, primaryClipChanged: Boolean) {
        if (!::mInputView.isInitialized) return
        val view = mInputView
        val changed = ClipboardHelper.refreshClipboard(
            this,
            view.isAiActive(),
            primaryClipChanged,
        ) {
            if (!destroyed && ::mInputView.isInitialized) {
                mInputView.refreshPasteState()
            }
        }
        view.refreshPasteState()
        if (primaryClipChanged) {
            changed?.let { view.tryOpenClipboardBanghuifu(it.content) }
        }
        Log.i(
            TAG,
            "clipboard.capture reason=$reason available=${changed != null} changed=$primaryClipChanged eligible=${view.isAiActive()}",
        )
    }

    /**
     * Counts an editor as sensitive when no editor info is known, when it is a text or number
     * password field, or when it asks for no personalized learning. Sensitive editors are kept out
     * of the journal and out of selection capture.
     */
    fun isSensitiveEditor(): Boolean {
        val info = pendingEditorInfo ?: return true
        val inputClass = info.inputType and InputType.TYPE_MASK_CLASS
        val inputVariation = info.inputType and InputType.TYPE_MASK_VARIATION
        val sensitiveText = inputClass == InputType.TYPE_CLASS_TEXT && inputVariation in setOf(
            InputType.TYPE_TEXT_VARIATION_PASSWORD,
            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
            InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD,
        )
        val sensitiveNumber =
            inputClass == InputType.TYPE_CLASS_NUMBER && inputVariation == InputType.TYPE_NUMBER_VARIATION_PASSWORD
        return sensitiveText || sensitiveNumber || info.imeOptions and EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING != 0
    }

    /**
     * Identity stamped on each journal entry; undo and redo only act on entries whose identity
     * equals the current one.
     */
    internal fun currentEditorIdentity(): EditorIdentity = EditorIdentity(
        sessionGeneration = editorSessionGeneration,
        fieldId = pendingEditorInfo?.fieldId ?: 0,
        packageName = currentInputPackageName.orEmpty(),
    )

    /**
     * Does nothing in sensitive editors. Otherwise it stores the span start, old and new text,
     * surrounding context, label, group id and the wall-clock time.
     */
    private fun recordOperation(
        start: Int,
        beforeText: String,
        afterText: String,
        prefix: String,
        suffix: String,
        label: String,
        groupId: String? = null,
    ) {
        if (isSensitiveEditor()) return
        editorOperationJournal.record(
            EditorOperation(
                identity = currentEditorIdentity(),
                start = start,
                beforeText = beforeText,
                afterText = afterText,
                prefix = prefix,
                suffix = suffix,
                label = label,
                groupId = groupId,
                createdAt = System.currentTimeMillis(),
            ),
        )
    }

    /**
     * A selection counts as actionable only outside sensitive editors.
     */
    internal fun hasActionableSelection(): Boolean = !isSensitiveEditor() && hasEditorSelection()

    /**
     * Uses only the mirror, not the editor; a zero-length range is not a selection.
     */
    internal fun hasEditorSelection(): Boolean {
        val (start, end) = editorSelectionStart to editorSelectionEnd
        return start >= 0 && end >= 0 && start != end
    }

    fun currentEditorSessionGeneration(): Long = editorSessionGeneration

    /**
     * Returns empty text when the current editor belongs to this app's own package, when there is
     * no connection, or when reading fails.
     */
    fun getTextBeforeCursor(length: Int): String {
        if (currentInputPackageName?.contains(myPackageName.toString()) == true) {
            return ""
        }
        val connection = currentInputConnection ?: return ""
        return runCatching {
            connection.getTextBeforeCursor(length, 0)?.toString().orEmpty()
        }.onFailure {
            Log.w(TAG, "getTextBeforeCursor failed", it)
        }.getOrDefault("")
    }

    /**
     * Returns null for sensitive editors, for a collapsed selection, or when capture throws.
     */
    internal fun captureSelectedText(): EditorSelectionSnapshot? {
        if (isSensitiveEditor()) return null
        val start = editorSelectionStart
        val end = editorSelectionEnd
        if (start == end) return null
        return runCatching { editorSelectionGateway.captureSelection(start, end) }.getOrNull()
    }

    /**
     * Returns the trailing run of 2 to 64 ASCII letters before a collapsed cursor, reading 2 to
     * 128 characters. Example: 'say hello' with the cursor at 9 gives 'hello' anchored at 4.
     */
    internal fun captureAsciiWordBeforeCursor(maxLength: Int = 64): EditorWordSnapshot? {
        if (isSensitiveEditor()) return null
        if (editorSelectionStart != editorSelectionEnd) return null
        val connection = currentInputConnection ?: return null
        val before = runCatching {
            connection.getTextBeforeCursor(maxLength.coerceIn(2, 128), 0)?.toString().orEmpty()
        }.getOrDefault("")
        val match = Regex("[A-Za-z]{2,64}$").find(before) ?: return null
        val word = match.value
        val start = (editorSelectionEnd - word.length).coerceAtLeast(0)
        val anchor = editorSelectionGateway.anchorAt(start, word) ?: return null
        return EditorWordSnapshot(anchor, word)
    }

    /**
     * Checks that exactly the expected text lies before the cursor and returns an anchored
     * snapshot ending at the cursor. Example: expected 'abc' with the cursor at 10 gives start 7
     * and end 10.
     */
    internal fun captureTextBeforeCursor(expected: String): EditorSelectionSnapshot? {
        if (isSensitiveEditor()) return null
        if (expected.isEmpty() || expected.length > MAX_JOURNAL_TEXT_LENGTH) return null
        val connection = currentInputConnection ?: return null
        val before = runCatching {
            connection.getTextBeforeCursor(expected.length, 0)?.toString().orEmpty()
        }.getOrDefault("")
        if (before != expected) return null
        val end = editorSelectionEnd
        val start = (end - expected.length).coerceAtLeast(0)
        val anchor = editorSelectionGateway.anchorAt(start, expected) ?: return null
        return EditorSelectionSnapshot(anchor, start, end)
    }

    /**
     * Collapses any selection to its far end first, so the commit inserts instead of replacing; if
     * the collapse fails nothing is committed.
     */
    internal fun commitAtCurrentCursor(text: CharSequence, label: String): Boolean {
        if (text.isEmpty() || isSensitiveEditor()) return false
        val start = editorSelectionStart
        val end = editorSelectionEnd
        if (start != end) {
            val endTarget = maxOf(start, end)
            val collapsed = withInputConnection("collapseSelectionForInsert") {
                it.setSelection(endTarget, endTarget)
            }
            if (!collapsed) return false
            editorSelectionStart = endTarget
            editorSelectionEnd = endTarget
        }
        return commitRawTextJournaled(text, label, groupId = null)
    }

    /**
     * Replaces the text found by the snapshot's anchor. A replaced or relocated result is
     * journaled, and the cursor mirror moves to the anchor's start hint plus the replacement
     * length.
     */
    internal fun replaceAnchoredSelection(
        snapshot: EditorSelectionSnapshot,
        replacement: CharSequence,
        label: String = "selection_replace",
    ): ReplaceResult {
        // Sensitive editors get IDENTITY_CHANGED, and their text is left untouched.
        if (isSensitiveEditor()) return ReplaceResult.IDENTITY_CHANGED
        val result = editorSelectionGateway.replace(snapshot.anchor, replacement)
        if (result == ReplaceResult.REPLACED || result == ReplaceResult.RELOCATED) {
            recordOperation(
                start = snapshot.anchor.startHint,
                beforeText = snapshot.anchor.text,
                afterText = replacement.toString(),
                prefix = snapshot.anchor.prefix,
                suffix = snapshot.anchor.suffix,
                label = label,
            )
            editorSelectionStart = snapshot.anchor.startHint + replacement.length
            editorSelectionEnd = editorSelectionStart
        }
        return result
    }

    /**
     * Works like replaceAnchoredSelection, but takes a bare anchor and a required label.
     */
    internal fun replaceAnchoredText(
        anchor: EditorTextAnchor,
        replacement: CharSequence,
        label: String,
    ): ReplaceResult {
        if (isSensitiveEditor()) return ReplaceResult.IDENTITY_CHANGED
        val result = editorSelectionGateway.replace(anchor, replacement)
        if (result == ReplaceResult.REPLACED || result == ReplaceResult.RELOCATED) {
            recordOperation(
                start = anchor.startHint,
                beforeText = anchor.text,
                afterText = replacement.toString(),
                prefix = anchor.prefix,
                suffix = anchor.suffix,
                label = label,
            )
            editorSelectionStart = anchor.startHint + replacement.length
            editorSelectionEnd = editorSelectionStart
        }
        return result
    }

    /**
     * Returns one of three values: true for an empty suffix. It gives null when the editor belongs
     * to this app or when reading fails or returns no text. It gives false when there is no
     * connection or the text differs.
     */
    fun textBeforeCursorEndsWith(expectedSuffix: CharSequence): Boolean? {
        if (expectedSuffix.isEmpty()) return true
        if (currentInputPackageName?.contains(myPackageName.toString()) == true) return null
        val connection = currentInputConnection ?: return false
        return runCatching {
            connection.getTextBeforeCursor(expectedSuffix.length, 0)?.toString()?.endsWith(expectedSuffix.toString())
        }.onFailure {
            Log.w(TAG, "textBeforeCursorEndsWith failed", it)
        }.getOrNull()
    }

    /**
     * Moves a collapsed cursor relative to the selection end, clamped at zero; the mirror changes
     * only if the call did not throw.
     */
    fun moveSelectionBy(delta: Int): Boolean {
        val target = (editorSelectionEnd + delta).coerceAtLeast(0)
        val success = withInputConnection("moveSelectionBy") { it.setSelection(target, target) }
        if (success) {
            editorSelectionStart = target
            editorSelectionEnd = target
        }
        return success
    }

    /**
     * Runs the block on the current connection and returns false when there is none or the block
     * throws; the block's own result is ignored, so true only means no exception.
     */
    private fun withInputConnection(action: String, block: (InputConnection) -> Unit): Boolean {
        val connection = currentInputConnection ?: return false
        return runCatching {
            block(connection)
            true
        }.onFailure {
            Log.w(TAG, "$action failed", it)
        }.getOrDefault(false)
    }

    /**
     * Deletes up to length characters before the cursor and journals what was removed, with 32
     * characters of context on each side. Example: cursor at 10, length 3, 'abc' before it gives
     * start 7, and the prefix comes from reading 35 characters and dropping the last 3.
     */
    fun deleteSurroundingText(length: Int) {
        val safeLength = length.coerceAtLeast(0)
        val connection = currentInputConnection ?: return
        val before = runCatching {
            connection.getTextBeforeCursor(safeLength, 0)?.toString().orEmpty()
        }.getOrDefault("")
        val start = (editorSelectionStart - before.length).coerceAtLeast(0)
        val contextBefore = runCatching {
            connection.getTextBeforeCursor(safeLength + JOURNAL_ANCHOR_LENGTH, 0)?.toString().orEmpty()
                .dropLast(before.length)
                .takeLast(JOURNAL_ANCHOR_LENGTH)
        }.getOrDefault("")
        val contextAfter = runCatching {
            connection.getTextAfterCursor(JOURNAL_ANCHOR_LENGTH, 0)?.toString().orEmpty()
        }.getOrDefault("")
        // The connection is read again, so the delete stops if the editor went away during the
        // reads.
        val deleteConnection = currentInputConnection ?: return
        val success = runCatching {
            deleteConnection.deleteSurroundingText(safeLength, 0)
            true
        }.onFailure {
            Log.w(TAG, "deleteSurroundingText failed", it)
        }.getOrDefault(false)
        // The journal and the mirror use the text actually read, which can be shorter than length
        // near the start of the field.
        if (success) {
            recordOperation(start, before, "", contextBefore, contextAfter, "delete")
            editorSelectionStart = start
            editorSelectionEnd = start
        }
    }

    /**
     * Deletes one character, or two when the last two form a surrogate pair, so a supplementary
     * code point such as an emoji is removed whole.
     */
    fun deleteCodePointBeforeCursorJournaled(): Boolean {
        val connection = currentInputConnection ?: return false
        val before = runCatching {
            connection.getTextBeforeCursor(2, 0)?.toString().orEmpty()
        }.getOrDefault("")
        if (before.isEmpty()) return false
        val deleteLength = if (before.length >= 2 &&
            Character.isHighSurrogate(before[before.length - 2]) &&
            Character.isLowSurrogate(before.last())
        ) {
            2
        } else {
            1
        }
        deleteSurroundingText(deleteLength)
        return true
    }

    /**
     * With a selection, empty text is committed over it so the removal is journaled; otherwise one
     * code point before the cursor is deleted.
     */
    fun deleteSelectionOrCodePointBeforeCursorJournaled(): Boolean {
        if (!hasEditorSelection()) return deleteCodePointBeforeCursorJournaled()
        finishComposingText()
        return commitRawTextJournaled(
            text = "",
            label = "delete_selection",
            groupId = null,
        )
    }

    /**
     * Replaces the text right before the cursor only if it equals expected; the delete and commit
     * run in one batch edit and are journaled as one replace. An empty expected falls back to a
     * plain journaled insert.
     */
    fun replaceTextBeforeCursor(expected: CharSequence, replacement: CharSequence): Boolean {
        if (expected.isEmpty()) {
            return commitRawText(replacement)
        }
        val connection = currentInputConnection ?: return false
        return runCatching {
            val before = connection.getTextBeforeCursor(expected.length, 0)?.toString().orEmpty()
            // runCatching is inline, so this return leaves the whole method with false.
            if (before != expected.toString()) return false
            val contextBefore = connection.getTextBeforeCursor(expected.length + JOURNAL_ANCHOR_LENGTH, 0)
                ?.toString()
                .orEmpty()
                .dropLast(expected.length)
                .takeLast(JOURNAL_ANCHOR_LENGTH)
            val contextAfter = connection.getTextAfterCursor(JOURNAL_ANCHOR_LENGTH, 0)?.toString().orEmpty()
            val start = (editorSelectionStart - expected.length).coerceAtLeast(0)
            connection.beginBatchEdit()
            try {
                connection.deleteSurroundingText(expected.length, 0)
                connection.commitText(replacement, 1)
            } finally {
                connection.endBatchEdit()
            }
            recordOperation(
                start = start,
                beforeText = expected.toString(),
                afterText = replacement.toString(),
                prefix = contextBefore,
                suffix = contextAfter,
                label = "replace",
            )
            editorSelectionStart = start + replacement.length
            editorSelectionEnd = editorSelectionStart
            true
        }.onFailure {
            Log.w(TAG, "replaceTextBeforeCursor failed", it)
        }.getOrDefault(false)
    }

    /**
     * Clears the field with select-all and an empty commit, falling back to deleting up to
     * maxChars on each side, clamped to 0..2000. The field text read beforehand is journaled only
     * if it is non-empty and at most 20000 characters.
     */
    fun clearSurroundingText(maxChars: Int): Boolean {
        val boundedLength = maxChars.coerceIn(0, 2_000)
        val connection = currentInputConnection ?: return false
        return runCatching {
            val extracted = connection.getExtractedText(ExtractedTextRequest(), 0)
            val selectedBefore = extracted?.text?.toString().orEmpty().takeIf {
                it.length <= MAX_JOURNAL_TEXT_LENGTH
            }
            // The extracted text's start offset becomes the new cursor position, defaulting to
            // zero.
            val start = extracted?.startOffset ?: 0
            connection.beginBatchEdit()
            try {
                connection.finishComposingText()
                val selectedAll = connection.performContextMenuAction(android.R.id.selectAll)
                if (!selectedAll || !connection.commitText("", 1)) {
                    // Fallback for editors that reject context-menu selection; keep the requested cap.
                    connection.deleteSurroundingText(boundedLength, boundedLength)
                }
            } finally {
                connection.endBatchEdit()
            }
            if (!selectedBefore.isNullOrEmpty()) {
                recordOperation(
                    start = start,
                    beforeText = selectedBefore,
                    afterText = "",
                    prefix = "",
                    suffix = "",
                    label = "clear",
                )
            }
            editorSelectionStart = start
            editorSelectionEnd = start
            true
        }.onFailure {
            Log.w(TAG, "clearSurroundingText failed", it)
        }.getOrDefault(false)
    }

    fun performEditorAction(actionId: Int): Boolean =
        withInputConnection("performEditorAction") { it.performEditorAction(actionId) }

    /**
     * Runs a context menu action by id; whether it succeeded is not returned.
     */
    fun commitTestEditMenu(id: Int) {
        withInputConnection("commitTestEditMenu") { it.performContextMenuAction(id) }
    }

    /**
     * Commits without journaling and advances the mirror by the committed length.
     */
    fun commitEphemeralText(text: CharSequence): Boolean {
        val connection = currentInputConnection ?: return false
        return runCatching {
            val committed = connection.commitText(text, 1)
            if (committed) {
                editorSelectionStart += text.length
                editorSelectionEnd = editorSelectionStart
            }
            committed
        }.getOrDefault(false)
    }

    /**
     * Passes a group id that is the same for all typing within one editor session.
     */
    fun commitText(text: String) {
        commitRawTextJournaled(
            text = TextWrapper.wrap(text),
            label = "typing",
            groupId = "typing-${editorSessionGeneration}",
        )
    }

    fun commitRawText(text: CharSequence): Boolean = commitJournaledText(text, "insert", null)

    fun commitRawTextJournaled(
        text: CharSequence,
        label: String,
        groupId: String? = null,
    ): Boolean = commitJournaledText(text, label, groupId)

    /**
     * Captures the current selection as an anchor before committing, so the journal records what
     * the commit replaced. With no anchor, as in sensitive editors or when capture throws, the
     * text is still committed but not journaled. Afterwards the mirror moves to the anchor's start
     * plus the text length, or to IntClamp.clampNonNegative of the tracked start and end.
     */
    private fun commitJournaledText(text: CharSequence, label: String, groupId: String?): Boolean {
        val connection = currentInputConnection ?: return false
        val anchor = if (!isSensitiveEditor()) {
            runCatching {
                editorSelectionGateway.captureSelection(editorSelectionStart, editorSelectionEnd)
            }.getOrNull()
        } else {
            null
        }
        return runCatching {
            val committed = connection.commitText(text, 1)
            if (committed && anchor != null) {
                recordOperation(
                    start = anchor.anchor.startHint,
                    beforeText = anchor.anchor.text,
                    afterText = text.toString(),
                    prefix = anchor.anchor.prefix,
                    suffix = anchor.anchor.suffix,
                    label = label,
                    groupId = groupId,
                )
            }
            if (committed) {
                val start = anchor?.anchor?.startHint
                    ?: IntClamp.clampNonNegative(editorSelectionStart, editorSelectionEnd)
                editorSelectionStart = start + text.length
                editorSelectionEnd = editorSelectionStart
            }
            committed
        }.onFailure {
            Log.w(TAG, "$label failed", it)
        }.getOrDefault(false)
    }

    /**
     * Both checks answer false in sensitive editors, so the journal stays hidden there.
     */
    fun canUndoEditorOperation(): Boolean = !isSensitiveEditor() &&
        editorOperationJournal.undoStack.isNotEmpty()

    fun canRedoEditorOperation(): Boolean = !isSensitiveEditor() &&
        editorOperationJournal.redoStack.isNotEmpty()

    /**
     * Undoes the newest entry only if its identity matches the current editor. The anchor searches
     * for the after text with its context and puts back the before text. On success the entry
     * moves to the redo stack and the cursor goes after the restored text, for example start 5
     * with before 'ab' gives 7. On failure both stacks are cleared.
     */
    fun undoEditorOperation(): Boolean {
        if (isSensitiveEditor()) return false
        val operation = editorOperationJournal.undoStack.lastOrNull()
            ?.takeIf { it.identity == currentEditorIdentity() } ?: return false
        val result = editorSelectionGateway.replace(
            EditorTextAnchor(
                identity = operation.identity,
                startHint = operation.start,
                text = operation.afterText,
                prefix = operation.prefix,
                suffix = operation.suffix,
            ),
            operation.beforeText,
        )
        if (result == ReplaceResult.REPLACED || result == ReplaceResult.RELOCATED) {
            if (editorOperationJournal.undoStack.lastOrNull() == operation) {
                editorOperationJournal.undoStack.removeLast()
                editorOperationJournal.redoStack.addLast(operation)
            }
            editorSelectionStart = operation.start + operation.beforeText.length
            editorSelectionEnd = editorSelectionStart
            return true
        }
        editorOperationJournal.undoStack.clear()
        editorOperationJournal.redoStack.clear()
        return false
    }

    /**
     * Works like undo in the other direction: it finds the before text and puts back the after
     * text. It moves the entry to the undo stack and the cursor after the new text, and clears
     * both stacks on failure.
     */
    fun redoEditorOperation(): Boolean {
        if (isSensitiveEditor()) return false
        val operation = editorOperationJournal.redoStack.lastOrNull()
            ?.takeIf { it.identity == currentEditorIdentity() } ?: return false
        val result = editorSelectionGateway.replace(
            EditorTextAnchor(
                identity = operation.identity,
                startHint = operation.start,
                text = operation.beforeText,
                prefix = operation.prefix,
                suffix = operation.suffix,
            ),
            operation.afterText,
        )
        if (result == ReplaceResult.REPLACED || result == ReplaceResult.RELOCATED) {
            if (editorOperationJournal.redoStack.lastOrNull() == operation) {
                editorOperationJournal.redoStack.removeLast()
                editorOperationJournal.undoStack.addLast(operation)
            }
            editorSelectionStart = operation.start + operation.afterText.length
            editorSelectionEnd = editorSelectionStart
            return true
        }
        editorOperationJournal.undoStack.clear()
        editorOperationJournal.redoStack.clear()
        return false
    }

    fun finishComposingText(): Boolean =
        withInputConnection("finishComposingText") { it.finishComposingText() }

    fun setComposingText(text: CharSequence) {
        withInputConnection("setComposingText") { it.setComposingText(text, 1) }
    }

    /**
     * The mirror takes the requested range, clamped at zero, only if the call did not throw.
     */
    fun setSelection(start: Int, end: Int) {
        val result = withInputConnection("setSelection") { it.setSelection(start, end) }
        if (result) {
            editorSelectionStart = start.coerceAtLeast(0)
            editorSelectionEnd = end.coerceAtLeast(0)
        }
    }

    /**
     * Reads the current input mode, mapping handwriting to the pinyin schema, and falls back to
     * t9_pinyin when settings are missing or reading throws.
     */
    fun currentDecoderSchema(): String = runCatching {
        val schema = ImeSettings.instance!!.layoutPrefs.rimeInputMode.get()
        // Handwriting decodes with the pinyin schema.
        if (schema == "handwriting") "pinyin" else schema
    }.getOrDefault("t9_pinyin")
}
