/*
 * Builds, entirely in code, a vertical translation panel with four parts: a title row with a close
 * button, a row with a target-language button beside a single-line text field, a hidden strip of
 * language chips, and a status row with an optional action button. Typed or inserted text is
 * capped by TextLanguageUtils.truncateCodePoints and reported to the InputTextSink. Programmatic
 * edits set updatingText so the text watcher does not echo them back. The chosen language in
 * currentLanguage drives the button label and the chip colors. Colors come from ThemeManager, and
 * setCompactLayout moves the status row between two parents.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.Theme
import com.solravex.imemodule.data.theme.ThemeManager

/**
 * Owns all of its child views. Every user action that leaves the panel, retries or changes
 * language is passed to callbacks rather than handled here.
 */
class TranslateInputBar(context: Context, private val callbacks: InputTextSink) : LinearLayout(context) {
    private val inputEdit = EditText(context)
    private val hintView = TextView(context)
    private val languageButton = Button(context)
    private val languageScroll = HorizontalScrollView(context)
    private val languageViews = LinkedHashMap<Language, TextView>()
    private val messageView = TextView(context)
    private val actionButton = TextView(context)
    private val titleView = TextView(context)
    private val closeButton = ImageButton(context)
    private val titleRow = LinearLayout(context)
    private val messageRow = LinearLayout(context)
    /**
     * Guard set only around edits made by this class. While it is true, afterTextChanged returns
     * at once, so replacing the text neither reports it to callbacks nor starts the truncation
     * again.
     */
    private var updatingText = false
    /**
     * Click handler for actionButton. Each showMessage call replaces it, and null makes a click do
     * nothing.
     */
    private var retryAction: (() -> Unit)? = null
    /**
     * False matches the placement made in init, where messageRow is added under the input row.
     * setCompactLayout compares its argument with this flag.
     */
    private var compactLayout = false

    /**
     * Changed only through setLanguage. Language.default is applied again in init so that the
     * label and the chip colors match it.
     */
    var currentLanguage: Language = Language.default
        private set

    init {
        orientation = VERTICAL
        setPadding(context.dpToPx(14), context.dpToPx(5), context.dpToPx(14), context.dpToPx(7))
        titleRow.orientation = HORIZONTAL
        titleRow.gravity = Gravity.CENTER_VERTICAL
        titleView.text = "翻译"
        titleView.textSize = 16f
        titleView.includeFontPadding = false
        titleView.gravity = Gravity.CENTER_VERTICAL
        titleView.setTypeface(titleView.typeface, Typeface.BOLD)
        titleRow.addView(
            titleView,
            LayoutParams(0, context.dpToPx(34), 1f)
        )
        closeButton.setImageResource(R.drawable.ic_menu_close)
        closeButton.contentDescription = "关闭翻译"
        closeButton.background = null
        closeButton.scaleType = ImageView.ScaleType.CENTER_INSIDE
        closeButton.setPadding(
            context.dpToPx(10),
            context.dpToPx(10),
            context.dpToPx(10),
            context.dpToPx(10)
        )
        // Closing goes through the sink's exitKeepingDraft. The text field is not cleared here.
        closeButton.setOnClickListener {
            callbacks.exitKeepingDraft()
        }
        titleRow.addView(closeButton, LayoutParams(context.dpToPx(34), context.dpToPx(34)))
        addView(titleRow, LayoutParams(LayoutParams.MATCH_PARENT, context.dpToPx(34)))

        val inputRow = LinearLayout(context)
        inputRow.orientation = HORIZONTAL
        inputRow.gravity = Gravity.CENTER_VERTICAL
        languageButton.isAllCaps = false
        languageButton.includeFontPadding = false
        languageButton.textSize = 13f
        languageButton.gravity = Gravity.CENTER
        languageButton.minWidth = 0
        languageButton.minimumWidth = 0
        languageButton.minHeight = 0
        languageButton.minimumHeight = 0
        languageButton.maxLines = 1
        languageButton.setPadding(context.dpToPx(6), 0, context.dpToPx(6), 0)
        // The button opens and closes the chip strip. Its arrow glyph is redrawn by
        // updateLanguageButton.
        languageButton.setOnClickListener { toggleLanguageList() }
        inputRow.addView(
            languageButton,
            LayoutParams(context.dpToPx(88), context.dpToPx(44)).apply {
                marginEnd = context.dpToPx(8)
            }
        )

        val inputFrame = FrameLayout(context)
        inputEdit.hint = context.getString(R.string.translate_input_hint)
        inputEdit.inputType = InputType.TYPE_CLASS_TEXT
        inputEdit.maxLines = 1
        inputEdit.isSingleLine = true
        inputEdit.textSize = 14f
        inputEdit.gravity = Gravity.CENTER_VERTICAL or Gravity.START
        inputEdit.setPadding(context.dpToPx(12), 0, context.dpToPx(12), 0)
        // Focusing the field does not open the system soft keyboard. Text reaches it through
        // setInputText, insertText and moveCursor.
        inputEdit.showSoftInputOnFocus = false
        inputEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // Skips edits made by this class and the nested callback fired by the replace
                // below.
                if (updatingText || s == null) return
                val text = s.toString()
                val safeText = TextLanguageUtils.truncateCodePoints(text)
                if (safeText != text) {
                    updatingText = true
                    // Replacing the content fires this watcher again. The flag makes that nested
                    // call return, so callbacks sees only the truncated text, once.
                    s.replace(0, s.length, safeText)
                    updatingText = false
                }
                // Called on every user edit, even when truncation changed nothing.
                callbacks.inputTextChanged(safeText)
            }
        })
        inputFrame.addView(
            inputEdit,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
        hintView.textSize = 10f
        hintView.maxLines = 1
        hintView.includeFontPadding = false
        hintView.gravity = Gravity.CENTER_VERTICAL
        // Stays hidden until setPositionHint receives non-blank text.
        hintView.visibility = View.GONE
        inputFrame.addView(
            hintView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                context.dpToPx(15),
                Gravity.BOTTOM or Gravity.START
            ).apply {
                leftMargin = context.dpToPx(12)
                rightMargin = context.dpToPx(8)
                bottomMargin = context.dpToPx(1)
            }
        )
        inputRow.addView(inputFrame, LayoutParams(0, context.dpToPx(44), 1f))
        addView(
            inputRow,
            LayoutParams(LayoutParams.MATCH_PARENT, context.dpToPx(48)).apply {
                topMargin = context.dpToPx(3)
            }
        )

        val languageRow = LinearLayout(context)
        languageRow.orientation = HORIZONTAL
        languageRow.gravity = Gravity.CENTER_VERTICAL
        // Adds one chip per Language entry, in declaration order. The LinkedHashMap keeps that
        // order and lets toggleLanguageList find the selected chip's x position.
        Language.entries.forEach { language ->
            val chip = TextView(context)
            chip.text = language.displayName
            chip.textSize = 12f
            chip.includeFontPadding = false
            chip.gravity = Gravity.CENTER
            chip.maxLines = 1
            chip.setPadding(context.dpToPx(12), 0, context.dpToPx(12), 0)
            chip.setOnClickListener {
                // Read before setLanguage overwrites currentLanguage. Tapping the chip that is
                // already selected only closes the strip and does not notify callbacks.
                val languageChanged = currentLanguage != language
                setLanguage(language)
                hideLanguageList()
                if (languageChanged) {
                    callbacks.targetLanguageSelected(language)
                }
            }
            languageViews[language] = chip
            languageRow.addView(
                chip,
                LayoutParams(LayoutParams.WRAP_CONTENT, context.dpToPx(36)).apply {
                    marginEnd = context.dpToPx(6)
                }
            )
        }
        languageScroll.isHorizontalScrollBarEnabled = false
        languageScroll.overScrollMode = View.OVER_SCROLL_NEVER
        // The strip starts closed, so the button first shows the down arrow.
        languageScroll.visibility = View.GONE
        languageScroll.addView(languageRow, ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        addView(
            languageScroll,
            LayoutParams(LayoutParams.MATCH_PARENT, context.dpToPx(40)).apply {
                topMargin = context.dpToPx(2)
            }
        )

        messageRow.orientation = HORIZONTAL
        messageRow.gravity = Gravity.CENTER_VERTICAL
        messageView.textSize = 11f
        messageView.includeFontPadding = false
        messageView.gravity = Gravity.CENTER_VERTICAL
        messageView.maxLines = 1
        messageView.ellipsize = TextUtils.TruncateAt.END
        messageRow.addView(messageView, LayoutParams(0, context.dpToPx(27), 1f))
        actionButton.textSize = 11f
        actionButton.includeFontPadding = false
        actionButton.gravity = Gravity.CENTER
        actionButton.visibility = View.GONE
        actionButton.setPadding(context.dpToPx(10), 0, context.dpToPx(10), 0)
        actionButton.setOnClickListener { retryAction?.invoke() }
        messageRow.addView(actionButton, LayoutParams(LayoutParams.WRAP_CONTENT, context.dpToPx(25)))
        addView(messageRow, LayoutParams(LayoutParams.MATCH_PARENT, context.dpToPx(27)))

        // Sets the label, the content description and the chip colors before the theme is applied
        // below.
        setLanguage(Language.default)
        showAutoTranslateHint()
        // At this point messageRow is already a child of the panel. In portrait the call returns
        // early; in landscape it moves the row into titleRow.
        setCompactLayout(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        applyCurrentTheme()
    }

    fun setInputText(text: String) {
        val safeText = TextLanguageUtils.truncateCodePoints(text)
        // Leaving equal text alone keeps the cursor where it is and avoids a pointless watcher
        // pass.
        if (inputEdit.text?.toString() == safeText) return
        // The flag suppresses inputTextChanged, so text set from outside is never reported back.
        // The cursor then goes to the end.
        updatingText = true
        inputEdit.setText(safeText)
        inputEdit.setSelection(safeText.length)
        updatingText = false
    }

    /**
     * Replaces the current selection, or inserts at the cursor when start equals end. An empty
     * argument does nothing.
     */
    fun insertText(text: CharSequence) {
        if (text.isEmpty()) return
        val editable = inputEdit.text ?: return
        // A selection of -1, meaning none, is clamped to 0. end is clamped so that it never comes
        // before start.
        val start = inputEdit.selectionStart.coerceAtLeast(0)
        val end = inputEdit.selectionEnd.coerceAtLeast(start)
        // This edit is not guarded, so the watcher runs. It truncates the text and reports it to
        // callbacks before the check below.
        editable.replace(start, end, text)
        val safeText = TextLanguageUtils.truncateCodePoints(editable)
        if (safeText != editable.toString()) {
            setInputText(safeText)
        } else {
            // Puts the cursor after the inserted text, clamped to the length. Example: "ab" with
            // the cursor at 1, inserting "xy", gives "axyb" with the cursor at 3.
            inputEdit.setSelection((start + text.length).coerceAtMost(editable.length))
        }
    }

    /**
     * Moves from selectionStart by delta UTF-16 units and clamps to the text bounds. Example:
     * length 4, cursor 3, delta +5 gives 4; delta -9 gives 0.
     */
    fun moveCursor(delta: Int) {
        val length = inputEdit.text?.length ?: 0
        val cursor = (inputEdit.selectionStart + delta).coerceIn(0, length)
        inputEdit.setSelection(cursor)
    }

    /**
     * Does not notify callbacks; only a chip click does that. Repaints the chips with the current
     * theme.
     */
    fun setLanguage(language: Language) {
        currentLanguage = language
        updateLanguageButton()
        languageButton.contentDescription = "目标语言：${language.displayName}"
        applyLanguageColors(ThemeManager.currentTheme())
    }

    // In compact mode the message row moves into the title row.
    fun setCompactLayout(compact: Boolean) {
        // The early return also requires a parent, so a detached row is always re-added.
        if (compactLayout == compact && messageRow.parent != null) return
        compactLayout = compact
        (messageRow.parent as? ViewGroup)?.removeView(messageRow)
        if (compact) {
            titleView.layoutParams = LinearLayout.LayoutParams(
                context.dpToPx(52),
                context.dpToPx(34)
            )
            messageView.textSize = 10f
            messageView.gravity = Gravity.CENTER
            // Index 1 places the row between the title and the close button.
            titleRow.addView(
                messageRow,
                1,
                LayoutParams(0, context.dpToPx(34), 1f).apply {
                    marginStart = context.dpToPx(6)
                    marginEnd = context.dpToPx(6)
                }
            )
        } else {
            // The title goes back to filling the width with weight 1. The row is appended at the
            // bottom of the panel, after the chip strip.
            titleView.layoutParams = LinearLayout.LayoutParams(0, context.dpToPx(34), 1f)
            messageView.textSize = 11f
            messageView.gravity = Gravity.CENTER_VERTICAL
            addView(messageRow, LayoutParams(LayoutParams.MATCH_PARENT, context.dpToPx(27)))
        }
        requestLayout()
    }

    fun showRetry(message: String) {
        // The retry action is bound to the sink's textInputRetry, which is called when the button
        // is tapped.
        showMessage(message, "重试") { callbacks.textInputRetry() }
    }

    fun showLoginPrompt() {
        showMessage("登录后可使用实时翻译", "打开App") {
            callbacks.openApp()
        }
    }

    fun showMembershipPrompt(message: String) {
        showMessage(message, "开通会员") {
            callbacks.openVip()
        }
    }

    fun showPositionChanged() {
        showMessage("输入位置已变化，请重新输入", null, null)
    }

    /**
     * Blank or empty input hides the hint. Otherwise the hint text is underlined across its full
     * length.
     */
    fun setPositionHint(value: String) {
        val text = value.takeIf(String::isNotBlank)
        hintView.text = text?.let {
            SpannableString(it).apply {
                setSpan(UnderlineSpan(), 0, length, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } ?: ""
        hintView.visibility = if (text == null) View.GONE else View.VISIBLE
        // With a hint shown, the input text sits at the top. The 13dp bottom padding keeps it
        // clear of the 15dp hint strip anchored at the bottom of the frame.
        inputEdit.gravity = if (text == null) {
            Gravity.CENTER_VERTICAL or Gravity.START
        } else {
            Gravity.TOP or Gravity.START
        }
        inputEdit.setPadding(
            context.dpToPx(12),
            if (text == null) 0 else context.dpToPx(1),
            context.dpToPx(12),
            if (text == null) 0 else context.dpToPx(13)
        )
    }

    fun applyCurrentTheme() {
        applyTheme(ThemeManager.currentTheme())
    }

    /**
     * Replaces every background drawable on each call, so it is safe to call again after a theme
     * switch. Alphas are out of 255: 170 and 110 dim the text color, and 28 gives a faint outline.
     */
    fun applyTheme(theme: Theme) {
        setBackgroundColor(theme.backgroundColor)
        titleView.setTextColor(theme.textColor)
        // The drawable can be null, in which case tinting is skipped.
        closeButton.drawable?.setTint(ColorUtils.setAlphaComponent(theme.textColor, 170))
        inputEdit.setTextColor(theme.textColor)
        inputEdit.setHintTextColor(ColorUtils.setAlphaComponent(theme.textColor, 110))
        inputEdit.background = createRoundedDrawable(theme.surfaceColor, 8, context, null)
        hintView.setTextColor(theme.accentColor)
        languageButton.setTextColor(theme.textColor)
        languageButton.background = createRoundedDrawable(
            theme.surfaceColor,
            8,
            context,
            ColorUtils.setAlphaComponent(theme.textColor, 28)
        )
        applyLanguageColors(theme)
        messageView.setTextColor(ColorUtils.setAlphaComponent(theme.textColor, 145))
        actionButton.setTextColor(theme.onAccentColor)
        actionButton.background = createRoundedDrawable(theme.accentColor, 12, context, null)
    }

    private fun toggleLanguageList() {
        // Flips between VISIBLE and GONE, then redraws the arrow on the button.
        languageScroll.visibility = if (languageScroll.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        updateLanguageButton()
        if (languageScroll.visibility == View.VISIBLE) {
            // The scroll is posted so that it runs after the strip, just made visible, has been
            // laid out and the chip's left edge is known.
            languageViews[currentLanguage]?.let { selected ->
                languageScroll.post { languageScroll.smoothScrollTo(selected.left, 0) }
            }
        }
    }

    private fun hideLanguageList() {
        // Returns early when the strip is already closed, so the label is not rewritten.
        if (languageScroll.visibility == View.GONE) return
        languageScroll.visibility = View.GONE
        updateLanguageButton()
    }

    private fun updateLanguageButton() {
        // The arrow points up while the strip is open, so every visibility change must be followed
        // by this call.
        val arrow = if (languageScroll.visibility == View.VISIBLE) "▴" else "▾"
        languageButton.text = "${currentLanguage.displayName}  $arrow"
    }

    /**
     * The selected chip is filled with the accent color and has no outline. The other chips use
     * the surface fill with a 24-alpha outline in the text color.
     */
    private fun applyLanguageColors(theme: Theme) {
        languageViews.forEach { (language, view) ->
            val selected = language == currentLanguage
            view.setTextColor(if (selected) theme.onAccentColor else theme.textColor)
            val fill = if (selected) theme.accentColor else theme.surfaceColor
            view.background = createRoundedDrawable(
                fill,
                7,
                context,
                if (selected) null else ColorUtils.setAlphaComponent(theme.textColor, 24)
            )
        }
    }

    private fun showAutoTranslateHint() {
        showMessage("输入后自动翻译", null, null)
    }

    fun showTranslatedTo(language: Language) {
        showMessage("已翻译为${language.displayName}", null, null)
    }

    /**
     * Replaces the message and the action together. A null or blank actionText hides the button,
     * so any stored action cannot be clicked.
     */
    fun showMessage(
        message: String,
        actionText: String?,
        action: (() -> Unit)?
    ) {
        messageView.text = message
        retryAction = action
        actionButton.text = actionText.orEmpty()
        actionButton.visibility = if (actionText.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
