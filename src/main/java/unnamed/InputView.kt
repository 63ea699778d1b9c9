package unnamed

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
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
import com.solravex.imemodule.voice.VoicePermissionActivity
import com.solravex.imemodule.voice.VoicePermissionReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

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

    // Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
    var aiSessionOpen = false
    var aiPanelShown = false
    var aiResultShown = false
    var aiEditShown = false

    // Placeholder: Clipboard history and phrases
    val mAddPhrasesLayout: View = View(context)
    val mPasteStrView: View = View(context)
    var addPhrasesShown = false
    var pasteStrShown = false
    var addPhrases2 = false

    // Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
    val mSearchInputView: View = View(context)
    var searchInputShown = false
    var searchActive = false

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
        addView(mSkbRoot, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            addRule(ALIGN_PARENT_BOTTOM)
        })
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
            code == -3 -> KeyboardManager.getInstance().switchKeyboard(ImeState.SYMBOL)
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
            // 重输 while composing, 换行 otherwise.
            code == KeyEvent.KEYCODE_AT -> commitText(key.label)
            code == 28 -> if (isComposing()) resetToIdle(CommitReason.CLEAR) else commitText("\n")
            code == KeyEvent.KEYCODE_SPACE -> {
                if (isComposing()) selectCandidate(0) else commitText(" ")
            }
            ImeModes.isChineseMode() && service.isImeEngineReadyForInput() && isEngineKey(code) -> {
                Kernel.inputKeyCode(KeyEvent(KeyEvent.ACTION_DOWN, code))
                commitEngineText()
                refreshCandidates()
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

    /** A tap on the candidate at position. */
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
        commitEngineText()
        refreshCandidates()
    }

    /** A tap on a pinyin prefix of the side column. */
    fun onIndex(position: Int) {
        Kernel.selectPrefix(position)
        refreshCandidates()
    }

    fun hasSelection(): Boolean = service.hasEditorSelection()

    override fun isTextInputAllowed(): Boolean = !service.isSensitiveEditor()

    private fun isComposing(): Boolean = service.isImeEngineReadyForInput() && Kernel.hasComposingInput

    private fun isEngineKey(code: Int): Boolean =
        code in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z || code in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 ||
            code == KeyEvent.KEYCODE_APOSTROPHE

    /** Commits what the engine finished, if anything. */
    private fun commitEngineText() {
        if (!Kernel.isFinish) return
        val text = Kernel.commitText
        if (text.isNotEmpty()) commitText(text)
    }

    private fun commitText(text: String) {
        if (text.isEmpty()) return
        service.commitText(text)
        refreshKeyboardState()
    }

    /** A toolbar or grid entry. */
    fun switchSkbMenu(mode: MenuMode, extra: String) {
        // Placeholder: The toolbar and its menu: actions, function grid, layout picker, settings toggles, keyboard height
    }

    fun switchSkbMenuMode(mode: MenuMode, extra: String) = switchSkbMenu(mode, extra)

    fun handleDragTouch(event: MotionEvent): Boolean {
        // Placeholder: The toolbar and its menu: actions, function grid, layout picker, settings toggles, keyboard height
        return false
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
        // Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
        return false
    }

    fun tryOpenClipboardBanghuifu(content: String) {
        // Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
    }

    fun clear() {
        // Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
    }

    fun startAiReply(content: String) {
        // Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
    }

    fun showAiPanel(show: Boolean) {
        // Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
    }

    fun setToolbarExpanded(expanded: Boolean) {
        // Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
    }

    fun dismissPanel(reason: String) {
        // Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
    }

    fun reloadStyles() {
        // Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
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

    /** The voice panel is open with a session of its own. */
    var voiceActive = false

    /** The text voice input has written in this session. */
    var currentKeyword = ""

    /** The undo group of this session's segments. */
    var pendingText: String? = null

    /** The speech engine of this session. */
    var expertTask: ImeEngineHolder? = null

    /** The editor's text before the cursor when the session ended, matched against what it wrote. */
    var keyboardState: EditorSelectionSnapshot? = null

    fun releaseExpertTask() {
        expertTask = null
    }

    /** A segment was written: the enter key follows the editor's text. */
    fun onExpertReset() = refreshKeyboardState()

    /** Ends a voice session, if any; restoreMenu also leaves the voice panel for the keyboard. */
    fun updateVoiceAndPanelState(restoreMenu: Boolean) {
        if (!voiceActive) return
        voiceActive = false
        expertTask?.stop()
        releaseExpertTask()
        InputSession.get().menuMode = null
        if (restoreMenu) KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
        refreshCandidates()
    }

    /**
     * Long-press on space and the toolbar's voice entry: asks for the microphone when it is not yet
     * allowed, then opens the voice panel and starts the engine that ImeEngineHolder picks.
     */
    fun startVoiceInput() {
        if (service.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            val receiver = VoicePermissionReceiver(Handler(Looper.getMainLooper())) { granted ->
                if (granted) startVoiceInput() else ImeSystemHelper.showCustomToast(this, "没有录音权限")
            }
            service.startActivity(
                Intent(service, VoicePermissionActivity::class.java)
                    .putExtra(VoicePermissionActivity.EXTRA_RESULT_RECEIVER, receiver)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            return
        }
        expertTask?.stop()
        KeyboardManager.getInstance().switchKeyboard(ImeState.VOICE)
        val panel = KeyboardManager.getInstance().currentKeyboard as VoiceInputPanel
        voiceActive = true
        currentKeyword = ""
        pendingText = "voice-${SystemClock.elapsedRealtime()}"
        InputSession.get().menuMode = MenuMode.VoiceInput
        refreshCandidates()
        panel.startSession()
        expertTask = ImeEngineHolder(context, VoiceInputCallback(this, panel)).also { it.engine.start() }
    }

    companion object {
        @JvmStatic
        fun clearPanels(view: InputView) {
            // Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
        }

        @JvmStatic
        fun notifyErrorPanel(reason: String) {
            // Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
        }
    }
}
