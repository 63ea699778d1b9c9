package unnamed

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** KeyboardManager builds the offline tools under this name (ImeState 25). */
typealias ToolPanel = OfflineToolView

/**
 * The offline tools (ImeState 25, toggled by the toolbar entry 55): a calculator that works without
 * the server. Its keys type an expression into the tool's own line; the row below that line shows
 * what ExpressionSuggestions computes for it, and a tap on a result commits the expression with its
 * result to the editor.
 */
class OfflineToolView(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView) {
    private val display = TextView(context).apply { gravity = Gravity.CENTER_VERTICAL or Gravity.END }
    private val results = LinearLayout(context)
    private var input = ""

    init {
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        column.addView(display, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        column.addView(results, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        for (row in KEYS) {
            val line = LinearLayout(context)
            for (key in row) line.addView(cell(key) { type(key) }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            column.addView(line, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        addView(column, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))
        refresh()
    }

    private fun cell(text: String, onTap: () -> Unit) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setOnClickListener { onTap() }
    }

    private fun type(key: String) {
        input = if (key == DELETE) input.dropLast(1) else input + key
        refresh()
    }

    /** The typed line and its results. */
    private fun refresh() {
        display.text = input
        results.removeAllViews()
        val expression = ExpressionSuggestions.findTrailingExpression(input) ?: return
        val suggestions = ExpressionSuggestions.buildSuggestions(input, expression)
        // The suggestions end with the operator keys, which the key rows give here.
        for (suggestion in suggestions.take((suggestions.size - OPERATOR_KEYS).coerceAtLeast(0))) {
            results.addView(cell(suggestion) {
                inputView.service.commitText(input + suggestion)
                input = ""
                refresh()
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
    }

    companion object {
        private const val DELETE = "⌫"
        private const val OPERATOR_KEYS = 11
        private val KEYS = listOf(
            listOf("7", "8", "9", "/", "("),
            listOf("4", "5", "6", "*", ")"),
            listOf("1", "2", "3", "-", "%"),
            listOf(".", "0", "^", "+", DELETE),
        )
    }
}
