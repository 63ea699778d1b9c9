package unnamed

import android.content.Context
import android.content.Intent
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
import com.alibaba.fastjson.JSONObject
import com.solravex.imemodule.R
import com.solravex.imemodule.capture.ProjectionPermissionActivity
import com.solravex.imemodule.keyboard.PendingScreenCaptureReceiver
import com.luck.inputcore.core.Kernel
import com.solravex.imemodule.keyboard.container.InputViewParent
import com.solravex.imemodule.service.ImeService
import com.solravex.imemodule.view.CandidatesBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.UUID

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

    /** 识图: the task of the capture in progress, its token, and the editor session it started in. */
    var captureRequest: DefaultSettings? = null
    var captureToken = ""
    var sessionGeneration = 0L
    var capturePending = false
    /** The images attached to the AI expert's next request. */
    var attachedImages: List<AiUploadedImage> = emptyList()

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
            // While the AI expert's draft is typed, 生成 (enter) sends it and delete takes from it.
            isAiExpertEditing() && !isComposing() && (code == 28 || code == KeyEvent.KEYCODE_ENTER) -> handleAiResponse(this)
            isAiExpertEditing() && !isComposing() && code == KeyEvent.KEYCODE_DEL ->
                applyDraft(expertDraft.dropLast(if (expertDraft.length >= 2 && expertDraft[expertDraft.length - 1].isLowSurrogate()) 2 else 1))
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
        if (isAiExpertEditing()) {
            applyDraft(expertDraft + text)
            return
        }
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

    /** The AI expert panel's callbacks (AiExpertCallbackImpl), for PanelContainer and SelectionActionsPanel. */
    val aiExpertCallbacks: AiExpertCallback = AiExpertCallbackImpl(this)
    private val aiStreamClient by lazy { AiStreamClient() }

    /** Set from the toolbar's AI entry until the panel closes; composing while the keyboard types the draft. */
    var aiExpertActive = false
    var aiExpertComposing = false
    var currentTool: AiToolDefinition = AiPresetRegistry.defaultPreset
    var expertDraft = ""
    var thinkingEnabled = false
    /** A name field of the blessing that the next text fills (to_name, from_name); null for the draft. */
    var pendingChip: String? = null
    /** GreetingOptions.occasions' index picked for the blessing, or -1. */
    var blessingOccasion = -1
    val messageHistory = mutableListOf<AiConversationMessage>()
    /** Grows with every request and every close; callbacks of an older value are dropped. */
    var draftVersion = 0L
    val requestCounter3: Long
        get() = draftVersion
    var activeRequest: CancellableConnection? = null
    /** Uptime before which a busy server is not asked again. */
    var latestSeq = 0L
    var streamingText: StreamingTextState? = null

    /** The selection actions: the selection captured from the editor, and the rewrite that replaced it. */
    var hasActiveTool = false
    var activeTool: EditorSelectionSnapshot? = null
    var activeToolOutput = ""

    val isAiExpertEnabled: Boolean
        get() = aiExpertActive || hasActiveTool

    /** The AI panel on show: the AI expert's or the selection actions'. */
    val menu: AiPanelView?
        get() = when (val keyboard = KeyboardManager.getInstance().currentKeyboard) {
            is PanelContainer -> keyboard.getPanel()
            is SelectionActionsPanel -> keyboard.panel
            else -> null
        }

    fun isAiExpertEditing(): Boolean = aiExpertActive && aiExpertComposing

    fun getCurrentMode(): AiToolDefinition = currentTool

    /** The toolbar's AI entry: an AI expert session with an empty draft, on the tool grid. */
    fun clearInputDraft() {
        activeRequest?.cancel()
        draftVersion++
        applyDraft("")
        messageHistory.clear()
        attachedImages = emptyList()
        aiExpertActive = true
        aiExpertComposing = false
        KeyboardManager.getInstance().activeAiMode = MenuMode.AiExpert
        KeyboardManager.getInstance().switchKeyboard(ImeState.AI_RESULT)
        menu?.onCommit = ::commitAiText
        menu?.onCompose = ::startComposing
        menu?.showHome()
        mSkbCandidatesBarView.updateMenuSettingIcon()
    }

    /** The draft is typed on the keyboard; the candidates bar shows the composer's items. */
    fun startComposing() {
        aiExpertComposing = true
        KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
        mSkbCandidatesBarView.setAiExpertComposerMode(true)
    }

    /** Back from typing to the AI panel, on the current tool. */
    fun showComposer() {
        aiExpertComposing = false
        mSkbCandidatesBarView.setAiExpertComposerMode(false)
        KeyboardManager.getInstance().switchKeyboard(ImeState.AI_RESULT)
        menu?.showTool(currentTool, expertDraft, thinkingEnabled)
    }

    fun closeAiExpert() {
        activeRequest?.cancel()
        activeRequest = null
        draftVersion++
        aiExpertActive = false
        aiExpertComposing = false
        attachedImages = emptyList()
        mSkbCandidatesBarView.setAiExpertComposerMode(false)
        KeyboardManager.getInstance().activeAiMode = null
        KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
        mSkbCandidatesBarView.updateMenuSettingIcon()
    }

    fun requestClose() = closeAiExpert()

    fun applyDraft(text: String) {
        expertDraft = text
        menu?.setCategory(text)
    }

    fun trimMessageHistory() {
        // Ten turns at most are sent back as the conversation.
        while (messageHistory.size > 20) messageHistory.removeAt(0)
    }

    fun clearReplyRequest() {
        activeRequest = null
        updateComposerChrome()
    }

    fun updateComposerChrome() {
        (KeyboardManager.getInstance().currentKeyboard as? BaseImeController)?.updateEnterKeyLabel()
    }

    fun applyPanelText(panel: AiPanelView, text: String) = panel.showErrorMessage(text)

    fun onRequestFailed(panel: AiPanelView, text: String) = panel.showErrorMessage(text)

    /** Sends the current tool's request on the draft (and the blessing's occasion); the answer streams to [panel]. */
    fun sendExpertRequest(tool: AiToolDefinition, text: String, panel: AiPanelView, dialogMode: Boolean) {
        if (SystemClock.uptimeMillis() < latestSeq) {
            panel.showErrorMessage("请${(latestSeq - SystemClock.uptimeMillis()) / 1000 + 1}秒后重新生成")
            return
        }
        activeRequest?.cancel()
        val sequence = ++draftVersion
        val requestId = UUID.randomUUID().toString().replace("-", "")
        val options = JSONObject()
        if (tool.kind == PersonaKind.BLESSING && blessingOccasion >= 0) {
            options["occasion"] = (GreetingOptions.getOccasions()[blessingOccasion] as OptionItem).id
        }
        if (toName.isNotBlank()) options["to_name"] = toName
        val data = AiExpertRequestData(
            requestId, tool, formatToolLabel(tool),
            DraftResolver.resolveDraft(tool.kind, ComposeMode.EXPRESS, text, attachedImages.isNotEmpty()),
            attachedImages, options,
            if (tool.keepsHistory) messageHistory.toList() else emptyList(),
            thinkingEnabled && tool.supportsThinking,
        )
        streamingText = StreamingTextState(requestId, System.currentTimeMillis(), SystemClock.uptimeMillis(), -1)
        panel.showGenerating()
        activeRequest = aiStreamClient.streamChat(data, AiStreamCallback(this, sequence, requestId, dialogMode, panel))
        updateComposerChrome()
    }

    private val toName: String
        get() = menu?.toName.orEmpty()

    /** A rewrite streams in (dialog mode): kept until it is done. */
    fun onStreamStarted(requestId: String, sequence: Long, text: String) {
        val state = streamingText?.takeIf { it.requestId == requestId && sequence == draftVersion } ?: return
        state.appendDelta(text)
        menu?.appendDelta(text)
    }

    /** The rewrite is done: it replaces the selection where it stood, as one edit that undo takes back. */
    fun forwardExpertRequest(requestId: String, sequence: Long, content: String, panel: AiPanelView) {
        streamingText?.takeIf { it.requestId == requestId }?.finish(content)
        val selection = activeTool ?: return
        val result = service.replaceAnchoredSelection(selection, content, "ai_selection_rewrite")
        if (result == ReplaceResult.REPLACED || result == ReplaceResult.RELOCATED) {
            activeToolOutput = content
            panel.showResult(content, "")
        } else {
            panel.showErrorMessage("原文已改变，无法替换")
        }
    }

    /** After a finished selection rewrite the keyboard comes back; the AI expert keeps its panel. */
    fun onDelayedHide() {
        if (!hasActiveTool || activeToolOutput.isEmpty()) return
        val generation = draftVersion
        postDelayed({ if (generation == draftVersion && hasActiveTool) resetSelectionState() }, 600)
    }

    /** Ends the selection actions and returns to the input keyboard. */
    fun resetSelectionState() {
        activeRequest?.cancel()
        activeRequest = null
        draftVersion++
        hasActiveTool = false
        activeTool = null
        activeToolOutput = ""
        KeyboardManager.getInstance().activeAiMode = null
        KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
        mSkbCandidatesBarView.updateMenuSettingIcon()
    }

    /** Commits a chosen answer at the cursor. */
    fun commitAiText(text: String) {
        if (service.commitAtCurrentCursor(text, "ai_expert")) refreshKeyboardState()
    }

    /** The quota answer's 开通会员: the VIP panel. */
    fun setPanelShown(shown: Boolean) {
        if (shown && aiExpertActive) closeAiExpert()
    }

    fun openPage(page: PanelPage, extra: String) {
        switchSkbMenu(if (page == PanelPage.Vip) MenuMode.Vip else MenuMode.AiExpert, extra)
    }

    /** Ends 识图 and returns to the input keyboard; with [showMessage] the user is told. */
    fun endCapture(showMessage: Boolean) {
        capturePending = false
        captureRequest = null
        captureToken = ""
        if (KeyboardManager.getInstance().activeAiMode == MenuMode.Capture) KeyboardManager.getInstance().activeAiMode = null
        mSkbCandidatesBarView.clearMenuMode()
        KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
        if (showMessage) ImeSystemHelper.showCustomToast(this, "已退出识图")
    }

    /**
     * "截取当前屏幕": the keyboard goes down and the consent screen comes up; the saved frame comes back
     * to PendingScreenCaptureReceiver, which attaches it.
     */
    fun startScreenCapture() {
        val request = captureRequest ?: return
        val receiver = PendingScreenCaptureReceiver(captureToken, this, request, Handler(Looper.getMainLooper()))
        val intent = Intent(context, ProjectionPermissionActivity::class.java)
            .putExtra("luck_ime_capture_receiver", receiver)
            .putExtra("luck_ime_capture_request_token", captureToken)
            .putExtra("type", request.name)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        capturePending = false
        service.startActivity(intent)
        service.requestHideSelf(0)
    }

    /** "从相册选择截图": the newest images of the gallery, up to four of them attached. */
    fun startCaptureSession(action: Any?) {
        val request = action as? DefaultSettings ?: return
        capturePending = false
        openAiExpert(AiPresetRegistry.findPreset(request.toolCode), request.prompt)
        val panel = menu ?: return
        val generation = service.currentEditorSessionGeneration()
        GalleryImageLoader.queryRecentImages(context) { result ->
            val images = result.getOrNull().orEmpty()
            if (images.isEmpty()) {
                panel.showErrorMessage("相册里没有图片")
                return@queryRecentImages
            }
            panel.showGallery(images, 4) { chosen -> attachImages(request, chosen.map { it.uri }, generation) }
        }
    }

    /** The images of [request] are uploaded and asked about; the answer shows in the AI panel. */
    fun attachImages(request: DefaultSettings, paths: List<String>, generation: Long) {
        showAfterExternalUi(generation, "capture_attached")
        if (KeyboardManager.getInstance().currentKeyboardName() != ImeState.AI_RESULT) {
            openAiExpert(AiPresetRegistry.findPreset(request.toolCode), request.prompt)
        }
        val panel = menu ?: return
        val sequence = ++draftVersion
        panel.showGenerating()
        AsyncExecutor.execute {
            val uploads = paths.map { AiImageUploader.upload(context, it) }
            post {
                if (sequence != draftVersion) return@post
                val failed = uploads.firstOrNull { it.image == null }
                if (failed != null) {
                    panel.showErrorMessage(failed.error)
                    return@post
                }
                attachedImages = uploads.mapNotNull { it.image }
                panel.showImages(attachedImages.size)
                sendExpertRequest(currentTool, expertDraft, panel, dialogMode = false)
            }
        }
    }

    /** The keyboard comes back after the consent screen or the capture, in the same editor. */
    fun showAfterExternalUi(generation: Long, reason: String) {
        service.requestShowAfterExternalUi(generation, reason)
    }

    /** CapturePrivacyPanel's button switches the menu as a toolbar entry does. */
    fun switchMenu(mode: MenuMode, extra: String) = switchSkbMenu(mode, extra)

    /** The AI expert on [tool] with [draft]; the images it is given go with the next request. */
    private fun openAiExpert(tool: AiToolDefinition, draft: String) {
        clearInputDraft()
        currentTool = tool
        applyDraft(draft)
        menu?.showTool(tool, draft, thinkingEnabled)
    }

    fun updateVoiceAndPanelState(restoreMenu: Boolean) {
        // Placeholder: Voice input
    }

    fun startVoiceInput() {
        // Placeholder: Voice input
    }

    companion object {
        /** A sample or typed text becomes the AI expert's draft. */
        @JvmStatic
        fun applyChipText(view: InputView, text: String) = view.applyDraft(text)

        @JvmStatic
        fun toggleThinkMode(enabled: Boolean, view: InputView) {
            view.thinkingEnabled = enabled
        }

        /** A tool of the grid was picked; with a selection bound, a rewrite of it was picked. */
        @JvmStatic
        fun onMenuDone(view: InputView, index: Int) {
            if (view.hasActiveTool) {
                val panel = view.menu ?: return
                val selection = view.activeTool ?: return
                view.sendExpertRequest(SelectionActionsPanel.tools[index], selection.anchorText, panel, dialogMode = true)
                return
            }
            view.currentTool = AiPresetRegistry.presets[index]
            view.blessingOccasion = -1
            view.menu?.showTool(view.currentTool, view.expertDraft, view.thinkingEnabled)
        }

        /** A blessing occasion was picked. */
        @JvmStatic
        fun onPromptCategoryChanged(view: InputView, index: Int) {
            view.blessingOccasion = index
            view.menu?.selectOccasion(index)
        }

        /** 生成: the panel comes back if the draft was being typed, and the request goes out. */
        @JvmStatic
        fun handleAiResponse(view: InputView) {
            if (view.aiExpertComposing) view.showComposer()
            val panel = view.menu ?: return
            view.sendExpertRequest(view.currentTool, view.expertDraft, panel, dialogMode = false)
        }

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
