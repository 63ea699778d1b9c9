package unnamed

import android.content.Context
import android.view.View
import com.solravex.imemodule.view.CandidatesBar

// The panels and members that MenuActionDispatcher and InputModeSwitcher reach and that later issues
// bring; each stands empty until then. Members stand as extensions, so that the real member of a
// later issue takes their place.

// Placeholder: Voice input
val InputView.voiceActive: Boolean
    get() = false

// Placeholder: Voice input
fun InputView.cancelVoiceInput(restoreMenu: Boolean) {}

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
var InputView.hasActiveTool: Boolean
    get() = false
    set(value) {}

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
var InputView.activeTool: EditorSelectionSnapshot?
    get() = null
    set(value) {}

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
var InputView.activeToolOutput: String
    get() = ""
    set(value) {}

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
fun InputView.resetSelectionState() {}

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
fun InputView.closeTransientViews() {}

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
val InputView.canGenerate: Boolean
    get() = false

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
fun InputView.exitKeepingDraft() {}

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
val InputView.aiExpertActive: Boolean
    get() = false

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
val InputView.aiExpertComposing: Boolean
    get() = false

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
fun InputView.showComposer() {}

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
fun InputView.requestClose() {}

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
fun InputView.clearInputDraft() {}

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
val InputView.isAiExpertSessionAlive: Boolean
    get() = false

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
val InputView.isAiExpertRecordingActive: Boolean
    get() = false

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
val InputView.cloudKeyboardState: CloudKeyboardState
    get() = CloudKeyboardState()

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
class CloudKeyboardState {
    var targetKeyboard: ImeState? = null
    var targetKeyboardType: TargetKeyboardType = TargetKeyboardType.NONE
}

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
enum class TargetKeyboardType { NONE }

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
class SelectionActionsPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView) {
    fun bindSelection(selection: EditorSelectionSnapshot) {}
}

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
class OfflineToolView(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
val InputView.huiliaoActive: Boolean
    get() = false

// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
fun InputView.enterTranslationScene() {}

// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
fun InputView.enterHuiliaoScene() {}

// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
fun InputView.refreshBlessingCard() {}

// Placeholder: Clipboard history and phrases
fun InputView.isPendingMode(): Boolean = false

// Placeholder: Clipboard history and phrases
fun InputView.getShowPasteStr(): Boolean = false

// Placeholder: Clipboard history and phrases
fun InputView.setAddPhrases(show: Boolean) {}

// Placeholder: Clipboard history and phrases
fun InputView.setShowPaterStr(show: Boolean) {}

// Placeholder: Clipboard history and phrases
class ClipboardPhrasePanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView) {
    val menuMode: MenuMode? = null
    fun setPanelMode(mode: MenuMode) {}
}

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
var InputView.sessionId: Int
    get() = 0
    set(value) {}

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
val BangHuifuKeyboard.menuMode: MenuMode?
    get() = null

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
fun BangHuifuKeyboard.activate() {}

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
val HuaShuPanel.menuMode: MenuMode?
    get() = null

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
fun HuaShuPanel.refreshTypes() {}

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
val BangRunseContainer.menuMode: MenuMode?
    get() = null

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
fun BangRunseContainer.clearPrompt() {}

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
fun CandidatesBar.showMenuPanel() {}

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
fun CandidatesBar.showAiToolPanel() {}

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
fun CandidatesBar.hideMenuPanel() {}

// Placeholder: Emoji and symbol panels, with recently used
fun CandidatesBar.showVoicePanel() {}

// Placeholder: Emoji and symbol panels, with recently used
class SymbolsPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView) {
    fun refresh() {}
}

// Placeholder: Screenshot understanding: capture, privacy notice, attached images; image cropping
class CapturePrivacyPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView) {
    val menuMode: MenuMode? = null
}

// Placeholder: Screenshot understanding: capture, privacy notice, attached images; image cropping
var ScreenshotPanel.selectedAction: DefaultSettings?
    get() = null
    set(value) {}

// Placeholder: Screenshot understanding: capture, privacy notice, attached images; image cropping
fun ScreenshotPanel.refreshSelection() {}

// Placeholder: Screenshot understanding: capture, privacy notice, attached images; image cropping
val ScreenshotPanel.scrollView: View
    get() = this

// Placeholder: Screenshot understanding: capture, privacy notice, attached images; image cropping
val DefaultSettings.Companion.defaultAction: DefaultSettings?
    get() = null

// Placeholder: Keyboard behaviour: number and text-edit keyboards, side symbol columns, long-press popups, repeat, swipes, sound and vibration, undo and redo
var InputView.hasSelectionAll: Boolean
    get() = false
    set(value) {}
