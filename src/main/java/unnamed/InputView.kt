package unnamed

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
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
import com.alibaba.fastjson.JSONObject
import com.solravex.imemodule.R
import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.capture.ProjectionPermissionActivity
import com.solravex.imemodule.keyboard.PendingScreenCaptureReceiver
import com.luck.inputcore.core.Kernel
import com.solravex.imemodule.keyboard.container.InputViewParent
import com.solravex.imemodule.database.DataBaseKT
import com.solravex.imemodule.data.theme.ThemeManager
import com.solravex.imemodule.service.ImeService
import com.solravex.imemodule.view.PasteStrView
import com.solravex.imemodule.view.CandidatesBar
import com.solravex.imemodule.voice.VoicePermissionActivity
import com.solravex.imemodule.voice.VoicePermissionReceiver
import com.solravex.imemodule.view.SearchInputView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.concurrent.atomic.AtomicLong
import java.util.UUID

/**
 * The keyboard's root view: the candidates bar over the keyboard container. ImeService hands it
 * the editor's events, KeyboardManager shows the keyboards and panels in its container, and the
 * keyboards and the bar hand their keys, candidates and toolbar taps back to it.
 */
class InputView(context: Context, val service: ImeService) : LifecycleRelativeLayout(context), InputViewCallbacks, InputTextSink {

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
            if (!isCurrentRequest(typewriterId)) {
                stopTypewriter("request_not_current")
                return
            }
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

    /** The AI session's counter: a new session makes the running request stale, so its answer is dropped. */
    var sessionId: Long
        get() = currentRequestId
        set(_) {
            currentRequestId = requestIds.incrementAndGet()
        }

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

    /** MenuActionDispatcher's names: the phrase editor is open; the paste strip is shown, or is hidden. */
    fun isPendingMode(): Boolean = addPhrasesShown

    fun getShowPasteStr(): Boolean = pasteStrShown

    fun setShowPaterStr(show: Boolean) {
        pasteStrShown = show
        refreshPanel(this)
    }

    /**
     * 翻译: the clipboard panel's 翻译 opens the translation bar with the text and translates it.
     */
    fun openTranslation(text: String) {
        if (!canGenerate) enterTranslationScene()
        aiEditorView?.setInputText(text)
        inputTextChanged(TextLanguageUtils.truncateCodePoints(text))
    }

    /**
     * The translation bar (toolbar 翻译), over the candidates bar while the scene is open. The keys
     * type into it; each change is translated into the target language and written into the editor
     * at the cursor, in place of the translation written before.
     */
    var aiEditorView: TranslateInputBar? = null
        private set

    /** The translation scene is open (the dispatcher's back closes it, keeping the draft). */
    val canGenerate: Boolean
        get() = aiEditorView != null

    /** Bumped by every change of the text or the language; only the latest translation is applied. */
    val revisionCounter = RequestTracker()

    /** The target language of the current translation. */
    var activeRequestToken: Language = Language.default

    /** The memory cache of translations (text and language to translation). */
    val candidateSource = CacheHolder()

    /** The server's translation requests, and the one that runs. */
    val cacheHolder = TranslationClient()
    var pendingRequestHolder: CancellableConnection? = null

    /** The bar's text, kept when the bar closes; the translation last written into the editor. */
    private var translationDraft = ""
    private var appliedTranslation = ""

    /** The toolbar's 翻译: opens the bar with the kept draft, or closes it when it is open. */
    fun enterTranslationScene() {
        if (canGenerate) {
            exitKeepingDraft()
            return
        }
        if (searchActive) exitSearch(removeFromHistory = false)
        val saved = SettingsManager.getInstance().layoutPrefs.translationTargetLanguage.getValue()
        activeRequestToken = Language.entries.firstOrNull { it.code == saved } ?: Language.default
        appliedTranslation = ""
        val bar = TranslateInputBar(context, this)
        bar.setLanguage(activeRequestToken)
        bar.setInputText(translationDraft)
        aiEditorView = bar
        topViews.addView(bar)
        KeyboardManager.getInstance().activeAiMode = MenuMode.Translate
        showInputKeyboard()
        refreshCandidates()
    }

    /** Closes the bar; its text stays for the next opening, the translation stays in the editor. */
    override fun exitKeepingDraft() {
        val bar = aiEditorView ?: return
        pendingRequestHolder?.cancel()
        pendingRequestHolder = null
        revisionCounter.nextId()
        topViews.removeView(bar)
        aiEditorView = null
        if (KeyboardManager.getInstance().activeAiMode == MenuMode.Translate) KeyboardManager.getInstance().activeAiMode = null
        refreshCandidates()
    }

    override fun inputTextChanged(text: String) {
        translationDraft = text
        translate(text, bypassMemoryCache = false)
    }

    override fun targetLanguageSelected(language: Language) {
        activeRequestToken = language
        SettingsManager.getInstance().layoutPrefs.translationTargetLanguage.setValue(language.code)
        translate(translationDraft, bypassMemoryCache = false)
    }

    /** The bar's 重试: asks the server again, past the memory cache. */
    override fun textInputRetry() {
        translate(translationDraft, bypassMemoryCache = true)
    }

    override val hostView: View
        get() = this

    override fun openApp() {
        ImeSystemHelper.launchBackApp(context, "login", 519, "")
    }

    override fun openVip() {
        ImeSystemHelper.launchBackApp(context, "openvip", 0, "")
    }

    /** A new revision: the running request is dropped; empty text takes its translation out of the editor. */
    private fun translate(text: String, bypassMemoryCache: Boolean) {
        pendingRequestHolder?.cancel()
        pendingRequestHolder = null
        val id = revisionCounter.nextId()
        if (text.isBlank()) {
            clearText("input_cleared")
            return
        }
        post(TranslateRunnable(this, id, text, bypassMemoryCache))
    }

    fun isRequestActive(sessionId: Long): Boolean = canGenerate && revisionCounter.isCurrent(sessionId)

    fun matchesActiveRequest(sessionId: Long, language: Language): Boolean =
        isRequestActive(sessionId) && activeRequestToken == language

    /**
     * The translation replaces the one written before; when the text before the cursor is no longer
     * that translation (the cursor moved), the bar asks for the text again.
     */
    fun applyTranslation(sessionId: Long, text: String, language: Language, translation: String, provider: String) {
        if (!matchesActiveRequest(sessionId, language)) return
        if (!service.replaceTextBeforeCursor(appliedTranslation, translation)) {
            appliedTranslation = ""
            aiEditorView?.showPositionChanged()
            return
        }
        Log.i(TAG, "translation applied provider=$provider length=${text.length}")
        appliedTranslation = translation
        aiEditorView?.showTranslatedTo(language)
    }

    /** Takes the translation written last out of the editor. */
    fun clearText(reason: String) {
        if (appliedTranslation.isNotEmpty() && service.replaceTextBeforeCursor(appliedTranslation, "")) {
            Log.i(TAG, "translation cleared reason=$reason")
        }
        appliedTranslation = ""
    }

    fun handleTranslationFailure(sessionId: Long) {
        aiEditorView?.showRetry("翻译失败，请重试")
    }

    /** 519: the login expired; 522: no uses left; else the server's message with 重试. */
    fun onRequestError(sessionId: Long, code: Int, message: String) {
        when (code) {
            519 -> aiEditorView?.showLoginPrompt()
            522 -> aiEditorView?.showMembershipPrompt(message.ifBlank { "开通会员可继续使用" })
            else -> aiEditorView?.showRetry(message.ifBlank { "翻译失败，请重试" })
        }
    }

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
        if (huiliaoActive) leaveHuiliao()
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

    /**
     * What was being composed is done (the paste strip committed or dismissed its text, or the
     * keyword bar took it): the engine's input and the keyword bar's pinyin are cleared.
     */
    fun commitTextDone(context: Context) {
        if (isComposing()) resetToIdle(CommitReason.CLEAR)
        mSearchInputView.setPreedit("")
        refreshPanel(this)
        refreshCandidates()
    }

    /** The 会聊 box (InputBox), over the candidates bar while 会聊 is on; the keys type into it. */
    var aiEditor: InputBox? = null
        private set
    /** Bumped by every paste and optimise of the box and by its closing; a wait or answer of an older value is dropped. */
    var activeRequestId = 0L
    var huiliaoRequest: CancellableRequest? = null
    private val streamClient by lazy { StreamClient() }
    /** The box's text when it closed, and its cursor (-1: at the end); it opens again with them. */
    private var huiliaoDraft = ""
    private var huiliaoDraftCursor = -1
    private var keepDraftCursor = false
    private var huiliaoScene = ChatScene.GENERAL
    /** Over the keyboard: the scene picker, or the answers of the last optimise. */
    private var scenePickerShown = false
    private var resultsShown = false
    private val personaResults by lazy {
        PersonaResultsView(context, ::commitPersonaResult, PersonaChangeAction(AiPanelActionHandler(this))) {
            resultsShown = false
            buildLayout(context)
        }
    }
    /** The personas of the answers on show; 换一批 (PersonaChangeAction) asks the others. */
    var aiExpertImages: List<Persona> = emptyList()
        private set

    val huiliaoActive: Boolean
        get() = KeyboardManager.getInstance().activeAiMode == MenuMode.Huiliao

    /** The toolbar's 会聊: the box opens with the draft it closed with, over the input keyboard; tapped again, it closes. */
    fun enterHuiliaoScene() {
        if (huiliaoActive) return exitPanel(restoreInputKeyboard = true)
        if (searchActive) exitSearch(removeFromHistory = false)
        if (canGenerate) exitKeepingDraft()
        val box = aiEditor ?: InputBox(context, this).also {
            it.id = View.generateViewId()
            aiEditor = it
        }
        box.clearInput()
        box.inputField.setText(huiliaoDraft)
        box.inputField.setSelection(if (huiliaoDraftCursor in 0..huiliaoDraft.length) huiliaoDraftCursor else huiliaoDraft.length)
        box.setScene(huiliaoScene)
        box.setPasteAvailable(true)
        KeyboardManager.getInstance().activeAiMode = MenuMode.Huiliao
        mSkbCandidatesBarView.visibility = View.VISIBLE
        buildLayout(context)
        KeyboardManager.getInstance().switchInputType(ImeModes.lastSchemaMode and 0xff00)
        refreshCandidates()
        mSkbCandidatesBarView.updateMenuSettingIcon()
    }

    /** The box's close: its text is kept for the next opening (with its cursor when restoreOriginalCursor). */
    fun scheduleDraftSave(restoreOriginalCursor: Boolean) {
        post {
            if (!huiliaoActive) return@post
            keepDraftCursor = restoreOriginalCursor
            exitPanel(restoreInputKeyboard = true)
        }
    }

    /** The box's scene button: the scene picker over the keyboard, or back to the keys. */
    fun scheduleRefresh2() {
        post {
            if (!huiliaoActive) return@post
            scenePickerShown = !scenePickerShown
            buildLayout(context)
        }
    }

    /**
     * Puts text into the box once the engine has applied its keys and nothing is composed, or at
     * deadlineMillis (uptime); what is still composed then is committed first
     * (includeCommittedTextFallback) or dropped. A newer request (activeRequestId) cancels it.
     */
    fun commitTextWhenReady(requestId: Long, text: String, deadlineMillis: Long, includeCommittedTextFallback: Boolean) {
        whenEngineIdle(requestId, deadlineMillis) {
            if (isComposing()) {
                if (includeCommittedTextFallback) commitText(Kernel.wordsShowPinyin)
                resetToIdle(CommitReason.CLEAR)
            }
            commitText(text)
        }
    }

    /** A candidate of the list: commitImmediately takes it even from a list that newer keys replace. */
    fun chooseCandidate(position: Int, commitImmediately: Boolean) {
        if (commitImmediately) Kernel.getWordSelectedWord(position, followLatestInput = true) else selectCandidate(position)
    }

    /** 优化 while composing: once the chosen candidate is in the box (or at deadlineMillis), the draft is sent. */
    fun commitAfterDelay(deadlineMillis: Long) {
        whenEngineIdle(++activeRequestId, deadlineMillis) { submitInput() }
    }

    private fun whenEngineIdle(requestId: Long, deadlineMillis: Long, action: () -> Unit) {
        if (requestId != activeRequestId || !huiliaoActive) return
        if (CandidateManager.isBusy() && SystemClock.uptimeMillis() < deadlineMillis) {
            mainHandler.postDelayed({ whenEngineIdle(requestId, deadlineMillis, action) }, 16L)
            return
        }
        action()
    }

    /**
     * The box's 优化: its draft goes to the server (huiliao_url) with the scene and five of the
     * host's personas; their answers stream into the rows over the keyboard.
     */
    fun submitInput() {
        val box = aiEditor ?: return
        val text = (box.inputField.text.toString() + box.composingView.text).trim()
        if (text.isEmpty() || !huiliaoActive) return
        val styles = ChatStyles.parseStyles(ImeSdkApplication.getInitData().getJSONArray("styles"))
        requestOptimize(text, ChatStyles.sampleExcluding(styles, emptySet()), keepSelection = false)
    }

    /** A waiting row for each of the personas, over the keyboard. */
    fun showCandidateResults(personas: List<Persona>) {
        personaResults.showCandidateResults(personas)
        scenePickerShown = false
        resultsShown = true
        buildLayout(context)
    }

    /** Sends text for the personas; keepSelection keeps the rows on show (the caller showed them), else they are shown. */
    fun requestOptimize(text: String, personas: List<Persona>, keepSelection: Boolean) {
        huiliaoRequest?.cancel()
        val requestId = ++activeRequestId
        aiExpertImages = personas
        if (!keepSelection) showCandidateResults(personas)
        val initData = ImeSdkApplication.getInitData()
        huiliaoRequest = streamClient.startStream(
            UrlUtils.resolveUrl(initData, initData.getString("huiliao_url").orEmpty(), "/Api/TalkAi/huiliao_stream").orEmpty(),
            initData.getString("token").orEmpty(), initData.getString("salt").orEmpty(),
            text, huiliaoScene, personas, PersonaStreamCallback(this, requestId, personaResults),
        )
    }

    /** A tapped answer goes into the editor, and the keys come back. */
    private fun commitPersonaResult(text: String) {
        if (service.commitAtCurrentCursor(text, "huiliao")) refreshKeyboardState()
        resultsShown = false
        buildLayout(context)
    }

    /** Closing 会聊 (exitPanel): the draft is kept, the request and the views over the keyboard go. */
    private fun leaveHuiliao() {
        val field = aiEditor?.inputField
        huiliaoDraft = field?.text?.toString().orEmpty()
        huiliaoDraftCursor = if (keepDraftCursor) field?.selectionStart ?: -1 else -1
        keepDraftCursor = false
        huiliaoRequest?.cancel()
        huiliaoRequest = null
        activeRequestId++
        scenePickerShown = false
        resultsShown = false
        refreshPanel()
        KeyboardManager.getInstance().activeAiMode = null
        mSkbCandidatesBarView.updateMenuSettingIcon()
    }

    /** buildLayout's part for 会聊: the box over the bar, and the picker or the answers over the keyboard. */
    private fun addHuiliaoViews() {
        aiEditor?.let { (it.parent as? ViewGroup)?.removeView(it) }
        (personaResults.parent as? ViewGroup)?.removeView(personaResults)
        for (i in childCount - 1 downTo 0) if (getChildAt(i) is ScenePickerView) removeViewAt(i)
        val box = aiEditor ?: return
        if (!huiliaoActive) return
        addView(box, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            addRule(ABOVE, mSkbCandidatesBarView.id)
        })
        val overKeyboard = when {
            scenePickerShown -> ScenePickerView(context, huiliaoScene) { scene ->
                huiliaoScene = scene
                box.setScene(scene)
                scenePickerShown = false
                buildLayout(context)
            }.apply { isClickable = true }
            resultsShown -> personaResults
            else -> return
        }
        addView(overKeyboard, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0).apply {
            addRule(ALIGN_TOP, mSkbRoot.id)
            addRule(ALIGN_BOTTOM, mSkbRoot.id)
        })
    }

    /** 识图: the task of the capture in progress, its token, and the editor session it started in. */
    var captureRequest: DefaultSettings? = null
    var captureToken = ""
    var sessionGeneration = 0L
    var capturePending = false
    /** The keyboard that a switch of layout during the AI expert's capture ends on (InputModeSwitcher). */
    internal val cloudKeyboardState = SurfaceSlot()
    /** The images attached to the AI expert's next request. */
    var attachedImages: List<AiUploadedImage> = emptyList()

    /** ScreenshotPanel and MenuActionDispatcher name the service so. */
    val imeService: ImeService
        get() = service

    init {
        // A new input view starts with no panel or menu of an earlier one open.
        InputSession.imeState = null
        InputSession.menuMode = null
        mSkbCandidatesBarView.id = View.generateViewId()
        mSkbRoot.id = View.generateViewId()
        mSkbCandidatesBarView.mCvListener = this
        buildLayout(context)
        KeyboardManager.getInstance().attach(mSkbRoot, this)
        CandidateManager.inputView = this
        // The toolbar row shows the quick menu in the order Room keeps.
        mSkbCandidatesBarView.loadToolbarSnapshot(0)
    }

    /**
     * Lays out the candidates bar over the keyboard container, both as wide as the keyboard and
     * aligned to the bottom of the input window.
     */
    fun buildLayout(context: Context) {
        removeAllViews()
        // The board and the bar in the current theme's colours.
        val theme = ThemeManager.getCurrentTheme()
        mSkbRoot.background = theme.backgroundDrawable(ThemeManager.prefs.showKeyBackground.readValue())
        mSkbCandidatesBarView.setBackgroundColor(theme.getBarBackgroundColor())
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
            addRule(ABOVE, if (searchInputShown) mSearchInputView.id else if (huiliaoActive && aiEditor != null) aiEditor!!.id else mSkbCandidatesBarView.id)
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
        (topViews.parent as? ViewGroup)?.removeView(topViews)
        addView(topViews, RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            addRule(ABOVE, if (huiliaoActive && aiEditor != null) aiEditor!!.id else mSkbCandidatesBarView.id)
        })
        addHuiliaoViews()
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
        // The first start after install offers the layouts once; a choice or skip marks it shown.
        if (OnboardingManager.isOnboardingPending) KeyboardManager.getInstance().showInputLayoutOnboarding(
            InputModeSwitcher.buildKeyboardOptions(),
            { InputModeSwitcher.switchMode(this, it as InputLayoutOption); OnboardingManager.markOnboardingShown() },
            { OnboardingManager.markOnboardingShown(); KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance()) },
        )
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
        if (huiliaoActive) aiEditor?.showComposingText(Kernel.wordsShowPinyin)
        mSkbCandidatesBarView.showMenuPanelInternal()
        (KeyboardManager.getInstance().currentKeyboard as? BaseImeController)?.updateEnterKeyLabel()
        (KeyboardManager.getInstance().currentKeyboard as? PrefixSymbolView)?.updateSymbolListView()
        (KeyboardManager.getInstance().currentKeyboard as? SymbolsPanel)?.refresh()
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
        // With text selected, the toolbar offers 选中操作 first.
        mSkbCandidatesBarView.setSelectionActionAvailable(newSelStart != newSelEnd)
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
            code == -3 -> {
                KeyboardManager.getInstance().switchKeyboard(ImeState.SYMBOL)
                (KeyboardManager.getInstance().currentKeyboard as? EmojiPanel)?.setEmojisView(EmojiMenuMode.Symbol)
            }
            code == KeyEvent.KEYCODE_DEL -> {
                if (isComposing()) {
                    Kernel.deleteAction()
                    refreshCandidates()
                } else if (openEditorField() != null) {
                    deleteInField(openEditorField()!!)
                } else if (huiliaoActive && aiEditor != null) {
                    deleteInField(aiEditor!!.inputField)
                } else if (canGenerate) {
                    // The translation bar's text loses its last character.
                    val text = translationDraft.dropLast(if (translationDraft.length >= 2 && translationDraft.last().isLowSurrogate()) 2 else 1)
                    aiEditorView?.setInputText(text)
                    inputTextChanged(text)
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
            // A leftward swipe on delete (BaseKeyboardView) clears the editor's text.
            code == KeyEvent.KEYCODE_CLEAR && key.state == 6 -> service.clearSurroundingText(2_000)
            // The cursor keys (also a swipe on space) and the text-edit keyboard: arrows, line start
            // and end (extending the selection while 选择 is on), 全选, 复制 and 粘贴.
            code == KeyEvent.KEYCODE_DPAD_LEFT && !hasSelectionAll -> service.moveSelectionBy(-1)
            code == KeyEvent.KEYCODE_DPAD_RIGHT && !hasSelectionAll -> service.moveSelectionBy(1)
            code in KeyEvent.KEYCODE_DPAD_UP..KeyEvent.KEYCODE_DPAD_RIGHT ->
                service.sendCombinationKeyEvents(code, shift = hasSelectionAll)
            code == -23 -> service.sendCombinationKeyEvents(KeyEvent.KEYCODE_MOVE_HOME, shift = hasSelectionAll)
            code == -24 -> service.sendCombinationKeyEvents(KeyEvent.KEYCODE_MOVE_END, shift = hasSelectionAll)
            code == -18 -> hasSelectionAll = !hasSelectionAll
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
                if (shift == 1) {
                    // Back to lower case without a shift press, which would count as a double tap.
                    ImeModes.setMode(16416, syncEngine = false)
                    refreshKeyboardState()
                }
            }
            code in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> commitText(('0' + (code - KeyEvent.KEYCODE_0)).toString())
            else -> if (key.label.isNotEmpty()) commitText(key.label)
        }
    }

    /**
     * The text-edit keyboard's 选择: the cursor keys extend the selection while it is on; a switch
     * of the input layout (InputModeSwitcher) turns it off.
     */
    var hasSelectionAll = false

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
        // While the phrase editor or the edit box is open, the keys type into it.
        openEditorField()?.let { field ->
            field.replaceSelection(text)
            return
        }
        if (isAiExpertEditing()) {
            applyDraft(expertDraft + text)
            return
        }
        if (searchActive) {
            mSearchInputView.insertText(text)
            return
        }
        if (huiliaoActive && aiEditor != null) {
            aiEditor!!.insertText(text)
            return
        }
        aiEditorView?.let {
            it.insertText(text)
            return
        }
        service.commitText(text)
        refreshKeyboardState()
    }

    /** A toolbar or grid entry: MenuActionDispatcher runs its action. */
    fun switchSkbMenu(mode: MenuMode, extra: String) {
        if (mode == MenuMode.AddPhrases) return openPhraseEditor(extra)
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
        repeat(expansion.text.codePointCount(expansion.cursor, expansion.text.length)) {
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
                        content, ContentUtils.sha256Hex(content),
                        ContentUtils.classify(content).name, System.currentTimeMillis(), spec.itemId,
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

    private fun deleteInField(field: android.widget.EditText) {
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

    /** MenuActionDispatcher's own step before a panel opens: the search bar, the phrase editor and the paste strip close. */
    fun closeTransientViews() {
        if (showSearchInput || isPendingMode() || getShowPasteStr()) {
            setShowSearchInput(false)
            setAddPhrases(false)
            setShowPaterStr(false)
            buildLayout(context)
        }
    }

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

    /** 节日祝福 (the festival reminder's entry): the blessing tool with the card of the coming festivals. */
    fun refreshBlessingCard() {
        clearInputDraft()
        openAiExpert(AiPresetRegistry.findPreset("blessing_master"), "")
        KeyboardManager.getInstance().activeAiMode = MenuMode.FestivalReminder
        loadFestivalCard(draftVersion)
    }

    private fun loadFestivalCard(sequence: Long) {
        val panel = menu ?: return
        AiExecutors.executor.execute {
            val festivals = ReminderRepository.getFestivalsForMonth(System.currentTimeMillis())
            post {
                if (sequence != draftVersion) return@post
                panel.showFestivals(festivals) { festival ->
                    AiExecutors.executor.execute {
                        ReminderRepository.updateReminder(festival, !festival.reminded)
                        post { loadFestivalCard(sequence) }
                    }
                }
            }
        }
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
        private const val TAG = "solraVexSDK-InputView"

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
