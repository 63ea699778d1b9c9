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
fun InputView.enterHuiliaoScene() {}

