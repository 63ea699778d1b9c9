package unnamed

import android.content.Context
import android.view.View

// The panels that KeyboardManager.createKeyboard names and that later issues bring; each stands empty until then.


// Placeholder: The rest of the held-out list: join each file, or name why it stays out
class InputLayoutOnboardingContainer(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: The rest of the held-out list: join each file, or name why it stays out
class OnboardingPanel(
    context: Context,
    options: List<Any>,
    onSelected: (Any) -> Unit,
    onSkip: () -> Unit,
) : View(context)


// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
class SearchPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)
