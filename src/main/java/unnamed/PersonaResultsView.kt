package unnamed

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.ThemeManager

/**
 * The 会聊 box's answers, laid over the keyboard: a row for each persona of the request (its emoji
 * and title, then its text as it streams in). A tap on a finished row hands its text to [onPick];
 * 换一批 runs [onChange] (PersonaChangeAction), × hands back to the keyboard ([onClose]).
 */
class PersonaResultsView(
    context: Context,
    private val onPick: (String) -> Unit,
    private val onChange: () -> Unit,
    private val onClose: () -> Unit,
) : LinearLayout(context) {
    private val theme = ThemeManager.currentTheme()
    private val messageView = TextView(context).apply { textSize = 13f; visibility = GONE }
    private val rows = LinearLayout(context).apply { orientation = VERTICAL }
    private val texts = mutableListOf<TextView>()

    init {
        orientation = VERTICAL
        isClickable = true
        setBackgroundColor(theme.backgroundColor())
        setPadding(dpToPx(context, 12), 0, dpToPx(context, 12), dpToPx(context, 8))
        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(TextView(context).apply {
                text = "选一条发送"
                textSize = 14f
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(theme.textColor())
            }, LayoutParams(0, dpToPx(context, 34), 1f))
            addView(TextView(context).apply {
                text = context.getString(R.string.huiliao_change_personas)
                textSize = 13f
                gravity = Gravity.CENTER
                setTextColor(theme.accentColor())
                setPadding(dpToPx(context, 8), 0, dpToPx(context, 8), 0)
                setOnClickListener { onChange() }
            }, LayoutParams(LayoutParams.WRAP_CONTENT, dpToPx(context, 34)))
            addView(TextView(context).apply {
                text = "×"
                textSize = 18f
                gravity = Gravity.CENTER
                setTextColor(theme.textColor())
                setOnClickListener { onClose() }
            }, LayoutParams(dpToPx(context, 34), dpToPx(context, 34)))
        })
        addView(messageView)
        addView(ScrollView(context).apply { addView(rows) }, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    /** A request went out for [personas]: one waiting row each, in the order of the request's slots. */
    fun showCandidateResults(personas: List<Persona>) {
        rows.removeAllViews()
        texts.clear()
        messageView.visibility = GONE
        personas.forEach { persona ->
            val answer = TextView(context).apply {
                text = "生成中…"
                textSize = 14f
                setTextColor(theme.textColor())
            }
            rows.addView(LinearLayout(context).apply {
                orientation = VERTICAL
                setPadding(dpToPx(context, 10), dpToPx(context, 6), dpToPx(context, 10), dpToPx(context, 6))
                background = createRoundedDrawable(context, theme.keyColor(), 8)
                addView(TextView(context).apply {
                    text = "${persona.emoji} ${persona.title}".trim()
                    textSize = 12f
                    setTextColor(ColorUtils.setAlphaComponent(theme.textColor(), 160))
                })
                addView(answer)
            }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dpToPx(context, 6) })
            texts.add(answer)
        }
    }

    fun appendDelta(slot: Int, delta: String) {
        val view = texts.getOrNull(slot) ?: return
        if (view.text.toString() == "生成中…") view.text = ""
        view.append(delta)
    }

    /** The slot's whole answer: its row now sends it on tap. */
    fun finishSlot(slot: Int, content: String) {
        val view = texts.getOrNull(slot) ?: return
        view.text = content
        (view.parent as LinearLayout).setOnClickListener { onPick(content) }
    }

    /** An answer that is no text to send (an error); rows still waiting are given up. */
    fun showMessage(message: String) {
        messageView.text = message
        messageView.setTextColor(theme.textColor())
        messageView.visibility = VISIBLE
        texts.filter { it.text.toString() == "生成中…" }.forEach { it.text = "" }
    }
}
