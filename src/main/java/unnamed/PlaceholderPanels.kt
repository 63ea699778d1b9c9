package unnamed

import android.content.Context
import android.view.View

// The panels that KeyboardManager.createKeyboard names and that later issues bring; each stands empty until then.

// ImeState.CANDIDATES' panel: the expanded candidate grid that MenuActionDispatcher reads as SymbolsPanel.
// The handwriting panel is SymbolPanel (ImeState.HANDWRITING, layout 12288, HandWritingView).
// Placeholder: Chinese input through Rime: T9, 26-key pinyin, double pinyin, stroke, 17-key
class HandwritingPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: Clipboard history and phrases
class ClipboardPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView) {
    val menuMode: MenuMode? = null
    fun reload(mode: MenuMode) {}
}

// Placeholder: Clipboard history and phrases
class PhrasePanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: Screenshot understanding: capture, privacy notice, attached images; image cropping
class PrivacyPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
class BindPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
class AiResultPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
class AiAssistPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: The rest of the held-out list: join each file, or name why it stays out
class InputLayoutOnboardingContainer(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: Voice input
class VoiceInputPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
class ToolPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: The rest of the held-out list: join each file, or name why it stays out
class OnboardingPanel(
    context: Context,
    options: List<Any>,
    onSelected: (Any) -> Unit,
    onSkip: () -> Unit,
) : View(context)

// Placeholder: Screenshot understanding: capture, privacy notice, attached images; image cropping
enum class DefaultSettings(val title: String, val description: String) {
    ;
    companion object {
        fun getDefault(): DefaultSettings? = null
    }
}


