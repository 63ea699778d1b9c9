package unnamed

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The selection actions (ImeState 21): the text selected in the editor and the AI tools that
 * rewrite it. The rewrite streams into the panel and then replaces the selection where it stood.
 */
class SelectionActionsPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView, 0) {
    val panel = AiPanelView(context, inputView.aiExpertCallbacks)

    init {
        addView(panel, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))
    }

    fun bindSelection(selection: EditorSelectionSnapshot) {
        panel.showSelection(selection.anchorText, tools)
    }

    companion object {
        /** The rewrites offered for a selection. */
        val tools: List<AiToolDefinition> = listOf("text_polish", "eq_communication", "continue_writing").map(AiPresetRegistry::findPreset)
    }
}
