package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.solravex.imemodule.R
import com.luck.inputcore.core.Kernel
import com.solravex.imemodule.keyboard.container.InputViewParent
import com.solravex.imemodule.service.ImeService
import com.solravex.imemodule.view.CandidatesBar
import com.solravex.imemodule.view.SearchInputView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.concurrent.atomic.AtomicLong

/**
 * The keyboard's root view: the candidates bar over the keyboard container. ImeService hands it
 * the editor's events, KeyboardManager shows the keyboards and panels in its container, and the
 * keyboards and the bar hand their keys, candidates and toolbar taps back to it.
 */
class InputView(context: Context, val service: ImeService) : LifecycleRelativeLayout(context), InputViewCallbacks {

    override val inputView: InputView
        get() = this

    /** The candidates and toolbar row. */
    val mSkbCandidatesBarView: CandidatesBar = CandidatesBar(context, null)

    /** The pinyin being composed, over the candidates bar. */
    val mComposingView = ComposingTextView(context)

    /** The container that KeyboardManager shows one keyboard or panel in. */
    val mSkbRoot: InputViewParent = InputViewParent(context)

    /** The message that ImeSystemHelper.showCustomToast shows over the keyboard. */
    private val customToast = LinearLayout(context).apply {
        id = R.id.kb_custom_toast
        visibility = View.GONE
        addView(TextView(context).apply { id = R.id.kb_custom_toast_text })
    }

    /** Set once ImeService has moved the lifecycle to DESTROYED. */
    var released = false

    /** Work started for the shown panels; ImeService cancels it when it is destroyed. */
    val panelSession = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** Work that outlives a panel, such as loading; cancelled with the service. */
    val backgroundTasks = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** An AI scene is open, and which of its parts show (MenuActionDispatcher, ImeService). */
    var aiSessionOpen = false
    var aiPanelShown = false
    var aiResultShown = false
    var aiEditShown = false

    /** The panel whose send key sent the last enter action (ConfirmTouchListener), cleared on return. */
    var currentMode: ImeState? = null

    /**
     * The one AI request whose answer goes into the editor: a new one (registerCancelAction) cancels
     * the one before. Its text is typed by the typewriter: queued chunks are committed a few
     * characters every 30 ms, and the request's completion runs once all of it is typed.
     */
    private val requestIds = AtomicLong()
    @Volatile
    private var currentRequestId = 0L
    private var cancelAction: Runnable? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var typewriterId = 0L
    private val typewriterPending = StringBuilder()
    private var typewriterTyped = 0
    private var typewriterDone: Runnable? = null
    private val typewriterTick = object : Runnable {
        override fun run() {
            if (typewriterPending.isNotEmpty()) {
                var n = minOf(2, typewriterPending.length)
                if (n < typewriterPending.length && Character.isHighSurrogate(typewriterPending[n - 1])) n++
                val piece = typewriterPending.substring(0, n)
                typewriterPending.delete(0, n)
                typewriterTyped += piece.length
                service.commitText(piece)
                mainHandler.postDelayed(this, 30)
            } else {
                typewriterDone?.let {
                    typewriterDone = null
                    typewriterId = 0L
                    it.run()
                }
            }
        }
    }

    /** The panels' hold on the current request: closing or leaving a panel cancels it. */
    @JvmField
    val panelController = PanelController()

    inner class PanelController {
        fun cancel() {
            cancelAction?.run()
            cancelAction = null
            currentRequestId = 0L
        }

        fun close() = cancel()

        fun reset() = cancel()
    }

    /** Starts a request: the one before is cancelled; returns the new request's id. */
    fun registerCancelAction(action: Runnable): Long {
        panelController.cancel()
        stopTypewriter("new_request")
        val id = requestIds.incrementAndGet()
        cancelAction = action
        currentRequestId = id
        return id
    }

    fun isCurrentRequest(id: Long): Boolean = id != 0L && id == currentRequestId

    /** The request ended: nothing is left to cancel. */
    fun clearPendingRequest(id: Long) {
        if (id == currentRequestId) cancelAction = null
    }

    /** The field's text around the cursor goes, so that the answer replaces it. */
    fun clearSurroundingInput() {
        service.clearSurroundingText(2_000)
    }

    /** From a request's thread: the chunk goes into the editor while the request is current. */
    fun commitTextIfSession(id: Long, text: CharSequence) {
        val piece = text.toString()
        mainHandler.post {
            if (isCurrentRequest(id) && piece.isNotEmpty()) {
                service.commitText(piece)
                if (id == typewriterId) typewriterTyped += piece.length
            }
        }
    }

    fun startTypewriter(id: Long) {
        stopTypewriter("restart")
        typewriterId = id
    }

    /** From a request's thread: the chunk is queued for the typewriter. */
    fun appendTypewriterText(id: Long, text: String) {
        mainHandler.post {
            if (id == typewriterId && isCurrentRequest(id)) {
                typewriterPending.append(text)
                mainHandler.removeCallbacks(typewriterTick)
                mainHandler.post(typewriterTick)
            }
        }
    }

    /**
     * From a request's thread: the whole answer. What is not yet typed is queued, and done runs once
     * it is typed (at once for a request that is no longer typed).
     */
    fun postFinalText(id: Long, text: String, done: Runnable) {
        mainHandler.post {
            if (id != typewriterId || !isCurrentRequest(id)) {
                done.run()
                return@post
            }
            val queued = typewriterTyped + typewriterPending.length
            if (text.length > queued) typewriterPending.append(text, queued, text.length)
            typewriterDone = done
            mainHandler.removeCallbacks(typewriterTick)
            mainHandler.post(typewriterTick)
        }
    }

    /** Stops typing; a request that waits for the typewriter gets its completion. */
    fun stopTypewriter(reason: String) {
        mainHandler.removeCallbacks(typewriterTick)
        typewriterPending.setLength(0)
        typewriterTyped = 0
        typewriterId = 0L
        val done = typewriterDone
        typewriterDone = null
        if (done != null) {
            Log.i(TAG, "typewriter stopped reason=$reason")
            done.run()
        }
    }

    // Placeholder: Clipboard history and phrases
    val mAddPhrasesLayout: View = View(context)
    val mPasteStrView: View = View(context)
    var addPhrasesShown = false
    var pasteStrShown = false
    var addPhrases2 = false

    /** The reply search's keyword bar, laid out over the candidates bar while searchInputShown. */
    val mSearchInputView: SearchInputView = SearchInputView(context).also {
        it.id = View.generateViewId()
        it.inputView = this
    }
    var searchInputShown = false
    /** Search mode: typed text goes into the keyword bar. */
    var searchActive = false
    /** Bumped by every search and paste; a delayed search runs only while it is the latest. */
    var requestCounter = 0

    val showSearchInput: Boolean
        get() = searchInputShown

    /** Takes effect with the next buildLayout. */
    fun setShowSearchInput(show: Boolean) {
        searchInputShown = show
    }

    fun isSearchMode(): Boolean = searchActive

    /** The toolbar's 搜索: on, the keyword bar shows over the keyboard (with the copied text when insertQuery); off, it goes. */
    fun toggleSearchMode(search: Boolean, insertQuery: Boolean) {
        if (!search) {
            exitSearch(removeFromHistory = false)
            return
        }
        searchActive = true
        setShowSearchInput(true)
        KeyboardManager.getInstance().activeAiMode = MenuMode.Search
        if (insertQuery) mSearchInputView.pasteFromClipboard(false)
        exitPanel(restoreInputKeyboard = false)
        mSearchInputView.restoreSelection()
    }

    /** Leaves search mode; removeFromHistory also drops the keyword. */
    fun exitSearch(removeFromHistory: Boolean) {
        searchActive = false
        setShowSearchInput(false)
        if (removeFromHistory) mSearchInputView.clearInput()
        if (KeyboardManager.getInstance().activeAiMode == MenuMode.Search) KeyboardManager.getInstance().activeAiMode = null
        exitPanel(restoreInputKeyboard = true)
    }

    /**
     * Leaves the open panel for the input keyboard: the one last typed with (restoreInputKeyboard)
     * or the editor's default; endSearch also leaves search mode.
     */
    fun exitPanel(restoreInputKeyboard: Boolean, endSearch: Boolean = false) {
        if (endSearch) {
            exitSearch(removeFromHistory = false)
            return
        }
        mSkbCandidatesBarView.visibility = View.VISIBLE
        buildLayout(context)
        if (restoreInputKeyboard) {
            KeyboardManager.getInstance().switchInputType(ImeModes.lastSchemaMode and 0xff00)
        } else {
            KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
        }
        refreshCandidates()
    }

    /** The search bar's 搜索: the keyword is searched at atUptimeMillis unless another search or paste came since. */
    fun submitSearchDelayed(counter: Int, atUptimeMillis: Long) {
        mainHandler.postAtTime({
            if (counter == requestCounter) mSearchInputView.submitSearch(mSearchInputView.getKeyword())
        }, atUptimeMillis)
    }

    /** What was being composed is done: the engine's input and the keyword bar's pinyin are cleared. */
    fun commitTextDone(context: Context) {
        if (isComposing()) resetToIdle(CommitReason.CLEAR)
        mSearchInputView.setPreedit("")
    }

    // Placeholder: Screenshot understanding: capture, privacy notice, attached images; image cropping
    var captureRequest: Any? = null
    var captureToken = ""
    var sessionGeneration = 0L
    var capturePending = false

    /** ScreenshotPanel and MenuActionDispatcher name the service so. */
    val imeService: ImeService
        get() = service

    init {
        mSkbCandidatesBarView.id = View.generateViewId()
        mSkbRoot.id = View.generateViewId()
        mSkbCandidatesBarView.mCvListener = this
        buildLayout(context)
        KeyboardManager.getInstance().attach(mSkbRoot, this)
        CandidateManager.inputView = this
    }

    /**
     * Lays out the candidates bar over the keyboard container, both as wide as the keyboard and
     * aligned to the bottom of the input window.
     */
    fun buildLayout(context: Context) {
        removeAllViews()
        // The bar is one key high; its icons are padded by a fifth of that.
        mSkbCandidatesBarView.rowHeight = KeyboardLayout.getInstance().candidatesBarHeight
        mSkbCandidatesBarView.paddingUnit = mSkbCandidatesBarView.rowHeight / 5
        mSkbCandidatesBarView.initMenuViews()
        mSkbCandidatesBarView.updateCandidates()
        addView(mSkbCandidatesBarView, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            KeyboardLayout.getInstance().candidatesBarHeight,
        ).apply {
            addRule(ABOVE, mSkbRoot.id)
        })
        (mSearchInputView.parent as? ViewGroup)?.removeView(mSearchInputView)
        if (searchInputShown) {
            addView(mSearchInputView, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                addRule(ABOVE, mSkbCandidatesBarView.id)
            })
        }
        mComposingView.setDecodingInfo(false)
        addView(mComposingView, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            addRule(ABOVE, if (searchInputShown) mSearchInputView.id else mSkbCandidatesBarView.id)
        })
        addView(mSkbRoot, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            addRule(ALIGN_PARENT_BOTTOM)
        })
        // The long-press popups and key balloons (PopupManager) lie over the keyboard.
        val popupLayer = PopupManagerProvider.get().rootLayout
        (popupLayer.parent as? ViewGroup)?.removeView(popupLayer)
        addView(popupLayer, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT,
        ))
        addView(customToast, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            addRule(CENTER_IN_PARENT)
        })
    }

    /** A new editor: the mode follows its input type and the matching keyboard is shown. */
    fun startInput(info: EditorInfo, restarting: Boolean) {
        if (!restarting || KeyboardManager.getInstance().currentKeyboard == null) {
            ImeModes.updateFromEditorInfo(info)
        }
        KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
        refreshKeyboardState()
    }

    /** Drops what was being composed for the previous editor. */
    fun resetEditorState() {
        if (service.isImeEngineReadyForInput() && Kernel.hasComposingInput) {
            Kernel.reset(CommitReason.CLEAR)
        }
        refreshCandidates()
    }

    /** Clears the composing input for the given reason and shows the toolbar again. */
    fun resetToIdle(reason: CommitReason) {
        if (service.isImeEngineReadyForInput()) Kernel.reset(reason)
        refreshCandidates()
    }

    fun onImeEngineReady() {
        mSkbCandidatesBarView.finishPreparation()
        KeyboardManager.getInstance().rebindAfterEngineReady()
        refreshCandidates()
    }

    /**
     * A snapshot that the engine published: its commit goes into the editor and the bar shows its
     * candidates. An error while the engine was in use reloads it.
     */
    fun applySnapshot(snapshot: RimeSnapshot) {
        if (released) return
        if (snapshot.requiresRecovery && service.isImeEngineReadyForInput()) {
            service.onImeEngineRuntimeError(snapshot.actionSequence, snapshot.error.orEmpty())
            return
        }
        if (snapshot.commitText.isNotEmpty()) commitText(snapshot.commitText)
        refreshCandidates()
    }

    /** Shows a preparation message in the candidates bar; a tap on it retries the engine. */
    fun showStatusMessage(percent: Int, message: String) {
        mSkbCandidatesBarView.showPreparing(percent, message, false) {
            service.onInputRequestedWhileEngineUnavailable()
        }
    }

    fun onKeyboardChanged(keyboard: KeyboardHeightView) {
        ImeState.inputType = ImeModes.currentMode
        InputSession.imeState = keyboard
        (keyboard as? BaseImeController)?.updateEnterKeyState()
        refreshCandidates()
    }

    /** Shows the current candidates, or the toolbar when there are none. */
    fun refreshCandidates() {
        mComposingView.setDecodingInfo(false)
        mSkbCandidatesBarView.showMenuPanelInternal()
        (KeyboardManager.getInstance().currentKeyboard as? BaseImeController)?.updateEnterKeyLabel()
        (KeyboardManager.getInstance().currentKeyboard as? PrefixSymbolView)?.updateSymbolListView()
    }

    fun refreshCandidatesState() = refreshCandidates()

    fun refreshOptionState() {
        mSkbCandidatesBarView.updateMenuSettingIcon()
    }

    fun refreshKeyboardState() {
        (KeyboardManager.getInstance().currentKeyboard as? BaseImeController)?.updateEnterKeyState()
    }

    fun resetTouchState() {
        (KeyboardManager.getInstance().currentKeyboard as? BaseImeController)?.hideWithReason("resetTouchState")
    }

    fun onImeWindowHidden() {
        resetTouchState()
        if (service.isImeEngineReadyForInput() && Kernel.hasComposingInput) {
            resetToIdle(CommitReason.CLEAR)
        }
    }

    /** The full-display key settings changed: the keyboards are built again with them. */
    fun refreshKeyboardLayout() {
        KeyboardManager.getInstance().clearCache()
        KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
    }

    /** Rebuilds the keyboards with the current theme's colours. */
    fun applyTheme() {
        KeyboardManager.getInstance().clearCache()
        KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
    }

    /** The editor's cursor moved: a selection changes what the enter key and the toolbar offer. */
    fun updateSelection(oldSelStart: Int, oldSelEnd: Int, newSelStart: Int, newSelEnd: Int, candidatesEnd: Int) {
        if (oldSelStart != newSelStart || oldSelEnd != newSelEnd) {
            refreshKeyboardState()
        }
    }

    /** A hardware key: the keys that the soft keyboard has are handled as its keys. */
    fun processKey(event: KeyEvent): Boolean {
        val code = event.keyCode
        val handled = code in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 ||
            code in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z ||
            code == KeyEvent.KEYCODE_DEL || code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_SPACE
        if (handled) applyKey(KeyItem(code))
        return handled
    }

    /**
     * One key of the soft keyboard. Code 0 commits its label; the negative codes switch keyboards;
     * letters and digits go to the engine in Chinese mode and into the editor otherwise.
     */
    fun applyKey(key: KeyItem) {
        val code = key.code
        when {
            code == 0 -> commitText(key.label)
            code == -2 || code == -5 || code == -6 || code == -7 -> {
                if (Kernel.hasComposingInput) resetToIdle(CommitReason.SCHEMA_CHANGE)
                ImeModes.onKeyAction(code)
            }
            code == -1 -> {
                ImeModes.onKeyAction(code)
                (KeyboardManager.getInstance().currentKeyboard as? BaseImeController)?.let { keyboard ->
                    keyboard.updateEnterKeyState()
                    keyboard.keyboardView?.markDirty()
                }
            }
            code == -3 -> {
                KeyboardManager.getInstance().switchKeyboard(ImeState.SYMBOL)
                (KeyboardManager.getInstance().currentKeyboard as? EmojiPanel)?.setEmojisView(EmojiMenuMode.Symbol)
            }
            code == KeyEvent.KEYCODE_DEL -> {
                if (isComposing()) {
                    Kernel.deleteAction()
                    refreshCandidates()
                } else {
                    service.deleteSelectionOrCodePointBeforeCursorJournaled()
                }
            }
            code == KeyEvent.KEYCODE_ENTER -> {
                if (isComposing()) {
                    commitText(Kernel.wordsShowPinyin)
                    resetToIdle(CommitReason.CLEAR)
                } else {
                    service.sendEnterKeyEvent()
                }
            }
            // A leftward swipe on delete (BaseKeyboardView) clears the editor's text.
            code == KeyEvent.KEYCODE_CLEAR && key.state == 6 -> service.clearSurroundingText(2_000)
            // The text-edit keyboard: arrows, line start and end (extending the selection while
            // 选择 is on), 全选, 复制 and 粘贴.
            code in KeyEvent.KEYCODE_DPAD_UP..KeyEvent.KEYCODE_DPAD_RIGHT ->
                service.sendCombinationKeyEvents(code, shift = textSelecting)
            code == -23 -> service.sendCombinationKeyEvents(KeyEvent.KEYCODE_MOVE_HOME, shift = textSelecting)
            code == -24 -> service.sendCombinationKeyEvents(KeyEvent.KEYCODE_MOVE_END, shift = textSelecting)
            code == -18 -> textSelecting = !textSelecting
            code == -19 -> service.commitTestEditMenu(android.R.id.selectAll)
            code == -21 -> service.commitTestEditMenu(android.R.id.copy)
            code == -22 -> service.commitTestEditMenu(android.R.id.paste)
            // 重输 while composing, 换行 otherwise.
            code == KeyEvent.KEYCODE_AT -> commitText(key.label)
            code == 28 -> if (isComposing()) resetToIdle(CommitReason.CLEAR) else commitText("\n")
            code == KeyEvent.KEYCODE_SPACE -> {
                if (isComposing()) selectCandidate(0) else commitText(" ")
            }
            ImeModes.isPinyinMode() && service.isImeEngineReadyForInput() && isEngineKey(code) -> {
                Kernel.inputKeyCode(KeyEvent(KeyEvent.ACTION_DOWN, code))
            }
            code in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z -> {
                val letter = 'a' + (code - KeyEvent.KEYCODE_A)
                // Shift states 1 (once) and 2 (locked) give capitals; once falls back after a letter.
                val shift = ImeModes.enterKeyState.shiftState
                commitText(if (shift != 0) letter.uppercase() else letter.toString())
                if (shift == 1) ImeModes.onKeyAction(-1)
            }
            code in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> commitText(('0' + (code - KeyEvent.KEYCODE_0)).toString())
            else -> if (key.label.isNotEmpty()) commitText(key.label)
        }
    }

    /** The text-edit keyboard's 选择: the cursor keys extend the selection while it is on. */
    private var textSelecting = false

    /** A gesture on a key: swipes and the long-press popup give a kind and a text. */
    fun commitKey(pair: Pair<KeyKind, String>) {
        when (pair.first) {
            KeyKind.Text -> commitText(pair.second)
            KeyKind.Enter -> service.sendEnterKeyEvent()
            KeyKind.Clear -> service.clearSurroundingText(2_000)
            KeyKind.Revertl -> service.undoEditorOperation()
            KeyKind.SwitchIME ->
                service.getSystemService(InputMethodManager::class.java)?.showInputMethodPicker()
            KeyKind.EnglishCell, KeyKind.None -> {}
        }
    }

    /** A tap on the candidate at position; the engine's snapshot brings the commit. */
    fun selectCandidate(position: Int) {
        val handwriting = CandidateManager.handwritingCandidates
        if (handwriting.isNotEmpty()) {
            CandidateManager.handwritingCandidates = emptyList()
            (KeyboardManager.getInstance().currentKeyboard as? SymbolPanel)?.resetHandwriting()
            handwriting.getOrNull(position)?.let { commitText(it.text) }
            refreshCandidates()
            return
        }
        Kernel.getWordSelectedWord(position)
    }

    /** A tap on a pinyin prefix of the side column. */
    fun onIndex(position: Int) {
        Kernel.selectPrefix(position)
    }

    fun hasSelection(): Boolean = service.hasEditorSelection()

    override fun isTextInputAllowed(): Boolean = !service.isSensitiveEditor()

    private fun isComposing(): Boolean = service.isImeEngineReadyForInput() && Kernel.hasComposingInput

    private fun isEngineKey(code: Int): Boolean =
        code in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z || code in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 ||
            code == KeyEvent.KEYCODE_APOSTROPHE

    private fun commitText(text: String) {
        if (text.isEmpty()) return
        if (searchActive) {
            mSearchInputView.insertText(text)
            return
        }
        service.commitText(text)
        refreshKeyboardState()
    }

    /** A toolbar or grid entry: MenuActionDispatcher runs its action. */
    fun switchSkbMenu(mode: MenuMode, extra: String) {
        MenuActionDispatcher.dispatchMenuMode(this, mode)
    }

    fun switchSkbMenuMode(mode: MenuMode, extra: String) = switchSkbMenu(mode, extra)

    /** The dispatcher's check before an action: a view that the service has let go of runs none. */
    fun onToolbarTarget(target: MenuMode): Boolean = !released

    /** The input state; a layout switch returns it to STATE_IDLE. */
    var state: ImeState = ImeState.STATE_IDLE

    /** Drops what is being composed, as an action that replaces the keyboard's panel does first. */
    fun refreshPanel() {
        if (isComposing()) resetToIdle(CommitReason.CLEAR)
    }

    /** The quick menu changed: the toolbar row shows it again. */
    fun refreshMenuBar() = refreshCandidates()

    /** The toolbar's close entry: the keyboard goes down. */
    fun hideIme() {
        service.requestHideSelf(0)
    }

    private var dragLastX = 0f
    private var dragLastY = 0f

    /**
     * The height overlay's move handle. In the floating layout a drag moves the keyboard: its
     * offsets from the right and the bottom are saved for the orientation and applied at once.
     */
    fun handleDragTouch(event: MotionEvent): Boolean {
        val layout = KeyboardLayout.getInstance()
        if (!layout.isCompactLayout()) return false
        val prefs = SettingsManager.getInstance().layoutPrefs
        val right = if (layout.landscape) prefs.keyboardPaddingRightLandscape else prefs.keyboardPaddingRight
        val bottom = if (layout.landscape) prefs.keyboardPaddingBottomLandscape else prefs.keyboardPaddingBottom
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragLastX = event.rawX
                dragLastY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                // Moving right or down makes the offsets smaller; they stay at or above 0.
                right.setValue((right.getValue() - (event.rawX - dragLastX).toInt()).coerceAtLeast(0))
                bottom.setValue((bottom.getValue() - (event.rawY - dragLastY).toInt()).coerceAtLeast(0))
                dragLastX = event.rawX
                dragLastY = event.rawY
                translationX = -right.getValue().toFloat()
                translationY = -bottom.getValue().toFloat()
            }
        }
        return true
    }

    override fun clearClipboardHistory() {
        // Placeholder: Clipboard history and phrases
    }

    fun refreshPasteState() {
        // Placeholder: Clipboard history and phrases
    }

    fun hasClipboardText() {
        // Placeholder: Clipboard history and phrases
    }

    fun isAiActive(): Boolean {
        // The clipboard's text is read (and offered to 帮回复) only in an editor that takes text.
        return isTextInputAllowed()
    }

    fun tryOpenClipboardBanghuifu(content: String) {
        // With the 帮回复-from-clipboard setting on, a new clip opens 帮回复 with it, once per clip.
        val last = SettingsManager.instance!!.layoutPrefs.lastAutoBanghuifuClipboard
        if (!ClipboardToggle.isClipboardEnabled() || content.isBlank() || content == last.value) return
        last.value = content
        startAiReply(content)
    }

    fun clear() {
        panelController.cancel()
        stopTypewriter("clear")
        service.clearSurroundingText(2_000)
    }

    fun startAiReply(content: String) {
        KeyboardManager.getInstance().switchKeyboard(ImeState.BANGHUIFU)
        (KeyboardManager.getInstance().currentKeyboard as? BangHuifuKeyboard)?.setPromptText(content)
    }

    fun showAiPanel(show: Boolean) {
        aiPanelShown = show
        if (!show) {
            aiResultShown = false
            aiEditShown = false
        }
    }

    fun setToolbarExpanded(expanded: Boolean) {
        if (expanded) mSkbCandidatesBarView.showMenuPanelInternal() else refreshCandidates()
    }

    fun dismissPanel(reason: String) {
        panelController.cancel()
        stopTypewriter(reason)
    }

    fun reloadStyles() {
        // New init data: the shown AI panel's styles follow it.
        when (val keyboard = KeyboardManager.getInstance().currentKeyboard) {
            is BangHuifuKeyboard -> keyboard.refreshPersonas()
            is BangRunseContainer -> keyboard.tryRefreshStyles()
        }
    }

    fun isAiExpertEditing(): Boolean {
        // Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
        return false
    }

    fun endCapture(showMessage: Boolean) {
        // Placeholder: Screenshot understanding: capture, privacy notice, attached images; image cropping
    }

    fun startScreenCapture() {
        // Placeholder: Screenshot understanding: capture, privacy notice, attached images; image cropping
    }

    fun startCaptureSession(action: Any?) {
        // Placeholder: Screenshot understanding: capture, privacy notice, attached images; image cropping
    }

    fun updateVoiceAndPanelState(restoreMenu: Boolean) {
        // Placeholder: Voice input
    }

    fun startVoiceInput() {
        // Placeholder: Voice input
    }

    companion object {
        private const val TAG = "solraVexSDK-InputView"

        @JvmStatic
        fun clearPanels(view: InputView) {
            view.aiSessionOpen = false
            view.aiPanelShown = false
            view.aiResultShown = false
            view.aiEditShown = false
        }

        @JvmStatic
        fun notifyErrorPanel(reason: String) {
            // A message left over the keyboard from before it was hidden goes.
            val view = ImeService.activeService.get()?.let { runCatching { it.mInputView }.getOrNull() } ?: return
            view.findViewById<View>(R.id.kb_custom_toast)?.visibility = View.GONE
            Log.i(TAG, "error message cleared reason=$reason")
        }
    }
}
