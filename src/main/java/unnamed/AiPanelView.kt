package unnamed

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.Theme
import com.solravex.imemodule.data.theme.ThemeManager

/** The callbacks AiPanelView and PanelContainer take: AiExpertCallbackImpl. */
typealias AiExpertCallback = InputListener

/**
 * The AI expert panel (AI帮写), built in code: the grid of AiPresetRegistry's tools; a tool's page
 * with its samples, the draft, the blessing occasions and 生成; and the answer, streamed in and then
 * shown as rows that commit on tap. Taps go to [listener]; InputView drives what it shows.
 */
class AiPanelView(context: Context, val listener: AiExpertCallback) : LinearLayout(context) {
    /** Set while the panel writes its own fields, so that the edits are not reported back. */
    var flagPending = false
    var toName = ""
    var fromName = ""
    /** The draft as shown. */
    var inputText = ""
    var cursorPosition = 0

    /** Commits a chosen answer into the editor; set by InputView. */
    var onCommit: (String) -> Unit = {}
    /** A tap on the draft: it is typed on the keyboard; set by InputView. */
    var onCompose: () -> Unit = {}

    private var theme: Theme = ThemeManager.current()
    private val titleView = TextView(context).apply {
        text = context.getString(R.string.ai_expert_title)
        textSize = 14f
        setTypeface(typeface, Typeface.BOLD)
    }
    private val closeView = TextView(context).apply {
        text = "×"
        textSize = 18f
        gravity = Gravity.CENTER
        setOnClickListener { listener.onClose() }
    }
    private val content = LinearLayout(context).apply { orientation = VERTICAL }
    private val draftView = TextView(context).apply { textSize = 13f; setOnClickListener { onCompose() } }
    private val reasoningView = TextView(context).apply { textSize = 11f; visibility = GONE }
    private val answerView = TextView(context).apply { textSize = 13f; visibility = GONE }
    private val resultRows = LinearLayout(context).apply { orientation = VERTICAL }
    private var occasionRow: LinearLayout? = null
    private var thinkingView: TextView? = null

    init {
        orientation = VERTICAL
        addView(LinearLayout(context).apply {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(12), dp(3), dp(8), 0)
            addView(titleView, LayoutParams(0, dp(36), 1f))
            addView(closeView, LayoutParams(dp(36), dp(36)))
        })
        addView(ScrollView(context).apply {
            addView(content.apply { setPadding(dp(12), 0, dp(12), dp(10)) })
        }, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        showHome()
    }

    /** The tool grid: one chip a tool, three a row. */
    fun showHome() {
        titleView.text = context.getString(R.string.ai_expert_title)
        content.removeAllViews()
        AiPresetRegistry.presets.chunked(3).forEachIndexed { row, tools ->
            content.addView(LinearLayout(context).apply {
                orientation = HORIZONTAL
                tools.forEachIndexed { column, tool ->
                    addView(chip("${tool.icon} ${tool.title}") { listener.onSelect(row * 3 + column) },
                        LayoutParams(0, dp(40), 1f).apply { setMargins(dp(3), dp(3), dp(3), dp(3)) })
                }
            })
        }
        applyTheme(theme)
    }

    /** A tool's page: what it does, its samples (a tap makes the draft), the blessing occasions, 生成. */
    fun showTool(tool: AiToolDefinition, draft: String, thinking: Boolean) {
        titleView.text = "${tool.icon} ${tool.title}"
        content.removeAllViews()
        content.addView(TextView(context).apply { text = tool.description.ifBlank { tool.hint }; textSize = 12f })
        tool.samples.forEach { sample -> content.addView(chip(sample) { listener.onTextChanged(sample) }) }
        occasionRow = null
        if (tool.kind == PersonaKind.BLESSING) {
            // 34 occasions, four a row; a tap picks the occasion that 生成 sends.
            occasionRow = LinearLayout(context).apply { orientation = VERTICAL }
            (GreetingOptions.getOccasions() as List<OptionItem>).chunked(4).forEachIndexed { row, items ->
                occasionRow!!.addView(LinearLayout(context).apply {
                    orientation = HORIZONTAL
                    items.forEachIndexed { column, item ->
                        addView(chip("${item.emoji}${item.label}") { listener.onIndex(row * 4 + column) },
                            LayoutParams(0, dp(34), 1f).apply { setMargins(dp(2), dp(2), dp(2), dp(2)) })
                    }
                })
            }
            content.addView(occasionRow)
        }
        content.addView(draftView)
        setCategory(draft)
        thinkingView = null
        if (tool.supportsThinking) {
            thinkingView = chip("") { listener.onToggle(thinkingView?.isSelected != true) }
            content.addView(thinkingView)
            setThinkingEnabled(thinking)
        }
        content.addView(chip(context.getString(R.string.ai_expert_generate)) { listener.onSubmit() })
        content.addView(reasoningView.apply { text = ""; visibility = GONE })
        content.addView(answerView.apply { text = ""; visibility = GONE })
        content.addView(resultRows.apply { removeAllViews() })
        applyTheme(theme)
    }

    /** The blessing card (节日祝福): the coming festivals, a chip each that switches its reminder. */
    fun showFestivals(festivals: List<FestivalOccurrence>, onToggle: (FestivalOccurrence) -> Unit) {
        resultRows.removeAllViews()
        festivals.forEach { festival ->
            resultRows.addView(chip("${festival.festivalName}  ${festival.isoDate}  ${festival.lunarDateStr}  " +
                if (festival.reminded) "已提醒" else "提醒我") { onToggle(festival) }.apply { isSelected = festival.reminded })
        }
        applyTheme(theme)
    }

    /** The selected text and the tools that rewrite it (选中文字). */
    fun showSelection(selected: String, tools: List<AiToolDefinition>) {
        titleView.text = context.getString(R.string.selection_actions)
        content.removeAllViews()
        content.addView(TextView(context).apply { text = "「$selected」"; textSize = 13f })
        content.addView(LinearLayout(context).apply {
            orientation = HORIZONTAL
            tools.forEachIndexed { index, tool ->
                addView(chip("${tool.icon}${tool.title}") { listener.onSelect(index) },
                    LayoutParams(0, dp(40), 1f).apply { setMargins(dp(3), dp(3), dp(3), dp(3)) })
            }
        })
        content.addView(reasoningView.apply { text = ""; visibility = GONE })
        content.addView(answerView.apply { text = ""; visibility = GONE })
        content.addView(resultRows.apply { removeAllViews() })
        applyTheme(theme)
    }

    /** The draft as the panel shows it. */
    fun setCategory(text: String) {
        flagPending = true
        inputText = text
        cursorPosition = text.length
        draftView.text = if (text.isBlank()) context.getString(R.string.ai_expert_input_hint) else text
        flagPending = false
    }

    /** A name field of the blessing (to_name or from_name). */
    fun putName(field: String, text: String) {
        if (field == "to_name") toName = text.take(20) else fromName = text.take(20)
    }

    fun setThinkingEnabled(enabled: Boolean) {
        thinkingView?.isSelected = enabled
        thinkingView?.text = if (enabled) "深度思考：开" else "深度思考：关"
        applyTheme(theme)
    }

    /** Marks the occasion picked for the blessing. */
    fun selectOccasion(index: Int) {
        val chips = occasionRow?.let { rows -> (0 until rows.childCount).flatMap { r -> (rows.getChildAt(r) as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) } } } }.orEmpty()
        chips.forEachIndexed { i, chip -> chip.isSelected = i == index }
        applyTheme(theme)
    }

    /**
     * The newest images of the gallery, four a row; a tap picks or drops one (up to [max]), and
     * 发送 hands the picked ones on.
     */
    fun showGallery(images: List<AiGalleryImage>, max: Int, onDone: (List<AiGalleryImage>) -> Unit) {
        resultRows.removeAllViews()
        answerView.visibility = GONE
        val picked = linkedSetOf<AiGalleryImage>()
        val send = chip("发送(0)") { if (picked.isNotEmpty()) onDone(picked.toList()) }
        images.chunked(4).forEachIndexed { row, items ->
            resultRows.addView(LinearLayout(context).apply {
                orientation = HORIZONTAL
                items.forEachIndexed { column, image ->
                    val item = chip("🖼 图片${row * 4 + column + 1}") {}
                    item.setOnClickListener {
                        if (!picked.remove(image) && picked.size < max) picked.add(image)
                        item.isSelected = image in picked
                        send.text = "发送(${picked.size})"
                        applyTheme(theme)
                    }
                    GalleryImageLoader.loadThumbnail(image.uri, context) { bitmap ->
                        if (bitmap != null) item.setCompoundDrawablesWithIntrinsicBounds(null, android.graphics.drawable.BitmapDrawable(resources, bitmap).apply { setBounds(0, 0, dp(56), dp(56)) }, null, null)
                    }
                    addView(item, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { setMargins(dp(2), dp(2), dp(2), dp(2)) })
                }
            })
        }
        resultRows.addView(send)
        applyTheme(theme)
    }

    /** The images that go with the request. */
    fun showImages(count: Int) {
        resultRows.removeAllViews()
        answerView.text = "已附加${count}张图片，生成中…"
        answerView.visibility = VISIBLE
    }

    /** A request went out: the earlier answer is cleared. */
    fun showGenerating() {
        resultRows.removeAllViews()
        reasoningView.text = ""
        reasoningView.visibility = GONE
        answerView.text = "生成中…"
        answerView.visibility = VISIBLE
    }

    fun appendDelta(text: String) {
        if (answerView.text.toString().endsWith("生成中…")) answerView.text = ""
        answerView.append(text)
        answerView.visibility = VISIBLE
    }

    /** The model's reasoning, streamed apart from the answer. */
    fun appendDeltaText(text: String) {
        reasoningView.append(text)
        reasoningView.visibility = VISIBLE
    }

    /** The whole answer: a row that commits it on tap. */
    fun showResult(content: String, reasoning: String) {
        answerView.visibility = GONE
        if (reasoning.isNotBlank()) {
            reasoningView.text = reasoning
            reasoningView.visibility = VISIBLE
        }
        setOptions(listOf(content))
    }

    /** Answers to choose from (the blessings), one row each. */
    fun setOptions(choices: List<String>) {
        answerView.visibility = GONE
        resultRows.removeAllViews()
        choices.forEach { choice -> resultRows.addView(chip(choice) { onCommit(choice) }) }
        applyTheme(theme)
    }

    fun showErrorMessage(message: String) {
        resultRows.removeAllViews()
        answerView.text = message
        answerView.visibility = VISIBLE
    }

    /** A message of the assistant's own (the quota is used up): with 开通会员, which opens the VIP panel. */
    fun showAssistantMessage(message: String) {
        showErrorMessage(message)
        resultRows.addView(chip("开通会员") { listener.onClear() })
        applyTheme(theme)
    }

    /** The server is busy: 生成 again after the given seconds. */
    fun showRegenerating(seconds: Int, message: String) {
        showErrorMessage(message)
        resultRows.addView(chip("${seconds}秒后重新生成") { listener.onSubmit() })
        applyTheme(theme)
    }

    fun applyTheme(theme: Theme) {
        this.theme = theme
        setBackgroundColor(theme.backgroundColor())
        ScreenshotPanel.applyTextColor(this, theme.textColor())
        paintChips(content)
    }

    private fun paintChips(view: View) {
        if (view.tag == CHIP) {
            view.background = createRoundedDrawable(context, if (view.isSelected) theme.selectedBackground() else theme.cardBackground(), 6)
            if (view.isSelected) (view as TextView).setTextColor(theme.selectedTextColor())
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) paintChips(view.getChildAt(i))
    }

    private fun chip(text: String, onClick: () -> Unit): TextView = TextView(context).apply {
        this.text = text
        tag = CHIP
        textSize = 12f
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(8), dp(6), dp(8), dp(6))
        setOnClickListener { onClick() }
    }

    private fun dp(value: Int): Int = (value * context.resources.displayMetrics.density).toInt()

    private companion object {
        const val CHIP = "chip"
    }
}
