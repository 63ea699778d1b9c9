package unnamed

import android.content.Context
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
import com.solravex.imemodule.database.DataBaseKT
import com.solravex.imemodule.service.ImeService
import com.solravex.imemodule.view.PasteStrView
import com.solravex.imemodule.view.CandidatesBar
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

    /** The phrase editor, shown over the bar while a phrase is added or edited (MenuMode.AddPhrases). */
    val mAddPhrasesLayout: PhraseEditorView = PhraseEditorView(context)

    /** The strip over the bar that offers the newest clipboard text; a tap on it commits the text. */
    val mPasteStrView: PasteStrView = PasteStrView(context).also { it.inputView = this }

    /**
     * One line over the bar that the keys type into: the search of the clipboard/phrase panel, a
     * clipboard entry being edited, or a field of a phrase template (editSpec tells which).
     */
    private val editBoxTitle = TextView(context)
    private val editBoxInput = SelectionAwareEditText(context).apply {
        setSingleLine(true)
        // Keys come only from this keyboard.
        showSoftInputOnFocus = false
    }
    val mEditBox = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        visibility = View.GONE
        addView(editBoxTitle)
        addView(editBoxInput)
    }

    /** The paste strip, the phrase editor and the edit box, stacked over the candidates bar. */
    private val topViews = LinearLayout(context).apply {
        id = View.generateViewId()
        orientation = LinearLayout.VERTICAL
        addView(mPasteStrView)
        addView(mAddPhrasesLayout)
        addView(mEditBox)
    }
    var addPhrasesShown = false
    var pasteStrShown = false
    /** While a phrase is edited, the enter key saves it (enter key state 4). */
    var addPhrases2 = false

    /** The phrase that the next AddPhrases opens in the editor; null starts a new one. */
    var pendingPhrase: Phrase? = null

    /** What the edit box is open for; null while it is closed. */
    var editSpec: ClipboardEditSpec? = null
        private set

    /** The clipboard text that the paste strip offered last, so that a dismissed text is not offered again. */
    private var offeredClipFingerprint: String? = null

    // Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
    val panelController = PanelController()

    // Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
    fun stopTypewriter(reason: String) {}

    // Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
    fun openTranslation(text: String) {}

    // Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
    fun openReplyFromPreview(text: String) {}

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
        (topViews.parent as? ViewGroup)?.removeView(topViews)
        addView(topViews, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            addRule(ABOVE, mSkbCandidatesBarView.id)
        })
        refreshPanel(this)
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
                } else if (openEditorField() != null) {
                    deleteInField(openEditorField()!!)
                } else {
                    service.deleteSelectionOrCodePointBeforeCursorJournaled()
                }
            }
            code == KeyEvent.KEYCODE_ENTER -> {
                if (isComposing()) {
                    commitText(Kernel.wordsShowPinyin)
                    resetToIdle(CommitReason.CLEAR)
                } else if (addPhrasesShown) {
                    savePhrase()
                } else if (editSpec != null) {
                    finishEditBox()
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
        // While the phrase editor or the edit box is open, the keys type into it.
        openEditorField()?.let { field ->
            field.replaceSelection(text)
            return
        }
        service.commitText(text)
        refreshKeyboardState()
    }

    /** A toolbar or grid entry. */
    fun switchSkbMenu(mode: MenuMode, extra: String) {
        if (mode == MenuMode.AddPhrases) return openPhraseEditor(extra)
        // Placeholder: The toolbar and its menu: actions, function grid, layout picker, settings toggles, keyboard height
    }

    fun switchSkbMenuMode(mode: MenuMode, extra: String) = switchSkbMenu(mode, extra)

    fun handleDragTouch(event: MotionEvent): Boolean {
        // Placeholder: The toolbar and its menu: actions, function grid, layout picker, settings toggles, keyboard height
        return false
    }

    /** Deletes the clipboard history but its pinned entries (ClearClipBoard). */
    override fun clearClipboardHistory() {
        DataBaseKT.instance.getDao1().deleteByType(0)
    }

    /**
     * Offers the newest clipboard text in the paste strip: once for each text, only in an editor that
     * is not a password field, while the clipboard suggestion is on and for its timeout after the
     * text was copied (ClipboardSettings).
     */
    fun refreshPasteState() {
        val clip = ClipboardHelper.current
        val prefs = SettingsManager.instance!!
        val timeoutMs = prefs.skinPrefs.clipboardSuggestionItemTimeout.getValue() * 1000L
        val copiedAt = prefs.layoutPrefs.extraSettings.value
        if (clip == null || !isTextInputAllowed() || !prefs.skinPrefs.clipboardSuggestion.getValue() ||
            System.currentTimeMillis() - copiedAt > timeoutMs
        ) {
            pasteStrShown = false
        } else if (clip.fingerprint != offeredClipFingerprint) {
            offeredClipFingerprint = clip.fingerprint
            mPasteStrView.pasteTextView.text = clip.content
            pasteStrShown = true
        }
        refreshPanel(this)
        mSkbCandidatesBarView.refreshClipboardPreview()
    }

    /** The auto-帮回复 setting changed: the bar's clipboard chip follows it. */
    fun hasClipboardText(): Boolean {
        mSkbCandidatesBarView.refreshClipboardPreview()
        return ClipboardHelper.hasClipboardText(isTextInputAllowed())
    }

    /** After the paste strip committed or dismissed its text. */
    fun commitTextDone(context: Context) {
        refreshPanel(this)
        refreshCandidates()
    }

    /** Commits a text that the clipboard/phrase panel inserts. */
    fun insertText(text: String) {
        service.commitText(text)
    }

    /**
     * Inserts a phrase, its template filled: each of its own fields ({{名字}}) is asked for in the
     * edit box in turn, then the clipboard, date and time fill their placeholders.
     */
    fun fillPhrase(phrase: Phrase) {
        val fields = TemplateUtils.parseTemplate(phrase.content).customFields
        if (fields.isEmpty()) {
            insertTemplate(phrase, emptyMap())
            return
        }
        val spec = TemplateFields(phrase, fields.map { it.name to "输入" + it.name }, 0, emptyMap(), MenuMode.Phrases, "")
        openEditBox(spec, fields[0].name, "", spec.fields[0].second)
    }

    private fun insertTemplate(phrase: Phrase, values: Map<String, String>) {
        val expansion = TemplateUtils.renderTemplate(phrase.content, ClipboardHelper.current?.content, values)
        service.commitText(expansion.text)
        // The cursor goes back to the template's {{光标}}.
        repeat(expansion.text.length - expansion.cursor) {
            service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT)
        }
    }

    /** The search box of the clipboard/phrase panel. */
    fun openSearch(spec: ClipboardEditSpec, title: String, text: String, hint: String) =
        openEditBox(spec, title, text, hint)

    /** Edits the text of a clipboard entry (ClipboardEditAction) in the edit box. */
    fun openClipboardEdit(spec: ClipboardEditSpec, title: String, text: String, hint: String) =
        openEditBox(spec, title, text, hint)

    private fun openEditBox(spec: ClipboardEditSpec, title: String, text: String, hint: String) {
        editSpec = spec
        editBoxTitle.text = title
        editBoxInput.hint = hint
        editBoxInput.setText(text)
        editBoxInput.setSelection(text.length)
        showInputKeyboard()
        refreshPanel(this)
    }

    /** Enter in the edit box: the search, the edit or the field is done. */
    private fun finishEditBox() {
        val spec = editSpec ?: return
        val text = editBoxInput.text.toString()
        editSpec = null
        refreshPanel(this)
        when (spec) {
            is TemplateFields -> {
                val values = spec.values + (spec.fields[spec.index].first to text)
                val next = spec.index + 1
                if (next < spec.fields.size) {
                    openEditBox(spec.copy(index = next, values = values), spec.fields[next].first, "", spec.fields[next].second)
                } else {
                    insertTemplate(spec.phrase, values)
                }
            }
            is ClipboardEditAction -> {
                text.sanitizeUserText()?.let { content ->
                    DataBaseKT.instance.getDao1().updateContent(
                        content, ContentClassifier.fingerprint(content),
                        ContentClassifier.classify(content).name, System.currentTimeMillis(), spec.itemId,
                    )
                }
                showClipboardPanel(spec.returnMode, spec.returnQuery)
            }
            else -> showClipboardPanel(spec.returnMode, text)
        }
    }

    private fun showClipboardPanel(mode: MenuMode, query: String) {
        KeyboardManager.getInstance().switchKeyboard(ImeState.ClipBoard)
        (KeyboardManager.getInstance().currentKeyboard as? ClipboardPhrasePanel)?.apply {
            setPanelMode(mode)
            if (query.isNotBlank()) setSearchQuery(query)
        }
        refreshCandidates()
    }

    /** AddPhrases: the editor opens with pendingPhrase, or with extra as a new phrase's text. */
    private fun openPhraseEditor(extra: String) {
        val phrase = pendingPhrase
        pendingPhrase = null
        when {
            phrase != null -> mAddPhrasesLayout.setPhrase(phrase)
            extra.isNotBlank() -> mAddPhrasesLayout.setExtraData(extra)
            else -> mAddPhrasesLayout.clear()
        }
        showInputKeyboard()
        setAddPhrases(true)
    }

    /** Shows or hides the phrase editor; the enter key saves while it is shown. */
    fun setAddPhrases(show: Boolean) {
        addPhrasesShown = show
        addPhrases2 = show
        refreshPanel(this)
        refreshKeyboardState()
    }

    private fun savePhrase() {
        mAddPhrasesLayout.save()
        setAddPhrases(false)
    }

    private fun showInputKeyboard() {
        if (KeyboardManager.getInstance().currentKeyboard !is BaseImeController) {
            KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
        }
    }

    /** The field that the keys type into, if the phrase editor or the edit box is open. */
    private fun openEditorField(): SelectionAwareEditText? = when {
        addPhrasesShown -> mAddPhrasesLayout.getFocusedInput()
        editSpec != null -> editBoxInput
        else -> null
    }

    private fun deleteInField(field: SelectionAwareEditText) {
        val text = field.text ?: return
        val start = field.selectionStart.coerceAtLeast(0)
        val end = field.selectionEnd.coerceAtLeast(start)
        if (start != end) text.delete(start, end) else if (start > 0) text.delete(start - 1, start)
    }

    fun isAiActive(): Boolean {
        // The clipboard's text is read (and offered to 帮回复) only in an editor that takes text.
        return isTextInputAllowed()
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

    fun updateVoiceAndPanelState(restoreMenu: Boolean) {
        // Placeholder: Voice input
    }

    fun startVoiceInput() {
        // Placeholder: Voice input
    }

    companion object {
        /** Shows the paste strip, the phrase editor and the edit box as the input view's flags say. */
        @JvmStatic
        fun refreshPanel(view: InputView) {
            view.mAddPhrasesLayout.visibility = if (view.addPhrasesShown) View.VISIBLE else View.GONE
            view.mEditBox.visibility = if (view.editSpec != null) View.VISIBLE else View.GONE
            view.mPasteStrView.visibility =
                if (view.pasteStrShown && !view.addPhrasesShown && view.editSpec == null) View.VISIBLE else View.GONE
        }

        /** The clipboard/phrase panel's current mode, and the query: where a search or edit returns to. */
        @JvmStatic
        fun resolveMenuMode(query: String): Pair<MenuMode, String> =
            ((KeyboardManager.getInstance().currentKeyboard as? ClipboardPhrasePanel)?.menuMode ?: MenuMode.ClipBoard) to query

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
