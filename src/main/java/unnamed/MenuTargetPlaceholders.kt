package unnamed

import android.content.Context
import android.view.View
import com.solravex.imemodule.view.CandidatesBar

// The panels and members that MenuActionDispatcher and InputModeSwitcher reach and that later issues
// bring; each stands empty until then. Members stand as extensions, so that the real member of a
// later issue takes their place.

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
fun InputView.closeTransientViews() {}

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
val InputView.canGenerate: Boolean
    get() = false

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
fun InputView.exitKeepingDraft() {}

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

// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
val InputView.huiliaoActive: Boolean
    get() = false

// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
fun InputView.exitPanel(restoreInputKeyboard: Boolean) {}

// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
fun InputView.isSearchMode(): Boolean = false

// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
fun InputView.exitSearch(removeFromHistory: Boolean) {}

// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
fun InputView.toggleSearchMode(search: Boolean, insertQuery: Boolean) {}

// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
val InputView.showSearchInput: Boolean
    get() = false

// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
fun InputView.setShowSearchInput(show: Boolean) {}

// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
fun InputView.enterTranslationScene() {}

// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
fun InputView.enterHuiliaoScene() {}

// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
fun InputView.refreshBlessingCard() {}

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
var InputView.sessionId: Int
    get() = 0
    set(value) {}

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
val BangHuifuKeyboard.menuMode: MenuMode?
    get() = null

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
val HuaShuPanel.menuMode: MenuMode?
    get() = null

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
val BangRunseContainer.menuMode: MenuMode?
    get() = null

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
fun CandidatesBar.showMenuPanel() {}

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
fun CandidatesBar.showAiToolPanel() {}

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
fun CandidatesBar.hideMenuPanel() {}

