package unnamed

import android.content.Context
import android.view.View

// The panels that KeyboardManager.createKeyboard names and that later issues bring; each stands empty until then.


// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
class ToolPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)


