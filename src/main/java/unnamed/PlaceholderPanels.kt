package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.LinkedList

// The panels that KeyboardManager.createKeyboard names and that later issues bring; each stands empty until then.

// Placeholder: Keyboard behaviour: number and text-edit keyboards, side symbol columns, long-press popups, repeat, swipes, sound and vibration, undo and redo
class NumberPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: Handwriting input
class HandwritingPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: Emoji and symbol panels, with recently used
class EmojiPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: Clipboard history and phrases
class ClipboardPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView) {
    val menuMode: MenuMode? = null
    fun reload(mode: MenuMode) {}
}

// Placeholder: Clipboard history and phrases
class PhrasePanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
class MembershipPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: The toolbar and its menu: actions, function grid, layout picker, settings toggles, keyboard height
class InputLayoutOnboardingContainer(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: Voice input
class VoiceInputPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: The AI assistant panels: AI tools and results, binding, offline tools, selection actions
class ToolPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
class BangHuifuKeyboard(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView) {
    fun refreshPersonas(): Boolean = false
}

// Placeholder: The toolbar and its menu: actions, function grid, layout picker, settings toggles, keyboard height
class OnboardingPanel(
    context: Context,
    options: List<Any>,
    onSelected: (Any) -> Unit,
    onSkip: () -> Unit,
) : View(context)

// Placeholder: The toolbar and its menu: actions, function grid, layout picker, settings toggles, keyboard height
object InputModeSwitcher {
    fun buildKeyboardOptions(): List<InputLayoutOption> = emptyList()
    fun switchMode(inputView: InputView, option: InputLayoutOption) {}
}

// Placeholder: The toolbar and its menu: actions, function grid, layout picker, settings toggles, keyboard height
class InputLayoutId

// Placeholder: The toolbar and its menu: actions, function grid, layout picker, settings toggles, keyboard height
class MenuEntranceAdapter(context: Context, data: LinkedList<SkbMenuEntry>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    fun setClickListener(listener: (RecyclerView.Adapter<*>?, View?, Int) -> Unit) {}
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(View(parent.context)) {}
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    override fun getItemCount(): Int = 0
}

// Placeholder: Handwriting input
var HandWritingView.strokeId: Int
    get() = 0
    set(value) {}

// Placeholder: Handwriting input
val HandWritingView.clearRunnable: Runnable
    get() = Runnable {}

// Placeholder: Handwriting input
var HandWritingView.isDrawing: Boolean
    get() = false
    set(value) {}

// Placeholder: Handwriting input
var HandWritingView.passThrough: Boolean
    get() = false
    set(value) {}

// Placeholder: Handwriting input
var HandWritingView.activePointerId2: Int
    get() = -1
    set(value) {}

// Placeholder: Handwriting input
var HandWritingView.strokeEndTime: Long
    get() = 0
    set(value) {}

// Placeholder: Handwriting input
val HandWritingView.points: MutableList<Any>
    get() = mutableListOf()

// Placeholder: Handwriting input
fun HandWritingView.reset() {}

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
class HuaShuPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView) {
    fun ensureLoaded() {}
}

// Placeholder: The app's server stand-in and the AI reply panels: 帮回复, 帮润色, 话术; login and VIP routing; membership plans
class BangRunseContainer(context: Context, host: InputView) : KeyboardHeightView(context, host) {
    fun tryRefreshStyles(): Boolean = false
}

// Placeholder: Opening lines, reply search, translation, the 会聊 box and festival reminders
class SearchPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView)
