package unnamed

import android.content.Context
import android.view.View
import com.solravex.imemodule.view.CandidatesBar

// The panels and members that MenuActionDispatcher reaches and that later issues
// bring; each stands empty until then. Members stand as extensions, so that the real member of a
// later issue takes their place.

// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
val InputView.huiliaoActive: Boolean
    get() = false

// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
fun InputView.enterHuiliaoScene() {}
