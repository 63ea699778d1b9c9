/*
 * Search bar shown inside the keyboard: a text field that never opens the system soft keyboard, an
 * underlined preedit line under it, a search button and a clipboard paste button. The keyword is
 * capped at 40 UTF-16 units wherever text enters: setExtraData, insertText and submitSearch. The
 * buttons act through inputView. Search schedules a delayed submit tagged with a fresh request
 * counter. Paste loads clipboard text into inputView's search view. submitSearch checks the
 * keyword, then switches the keyboard to the search panel. Colours come from the current theme at
 * construction, and applyTheme can apply a theme again later.
 */
package com.solravex.imemodule.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.Theme
import com.solravex.imemodule.data.theme.ThemeManager
import unnamed.FeedbackStyle
import unnamed.ImeState
import unnamed.InputView
import unnamed.KeyFeedback
import unnamed.KeyboardManager
import unnamed.MenuMode
import unnamed.SearchPanel
import unnamed.ImeSystemHelper.showCustomToast

open class SearchInputView : LinearLayout {

    /**
     * The click handlers do nothing when this is null, but pasteFromClipboard (when showing its
     * toast) and submitSearch dereference it with !!.
     */
    var inputView: InputView? = null
    lateinit var editText: EditText
    lateinit var preeditView: TextView
    lateinit var searchButton: Button
    lateinit var pasteButton: ImageButton

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context)
    }

    fun initViews(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.search_input_layout, this, true)
        editText = findViewById<EditText>(R.id.searchEditText)!!
        preeditView = findViewById<TextView>(R.id.searchPreedit)!!
        searchButton = findViewById<Button>(R.id.searchButton)!!
        pasteButton = findViewById<ImageButton>(R.id.searchPasteButton)!!
        // Keeps the system keyboard from opening when the field gets focus, so only this input
        // method's own keys edit it.
        editText.showSoftInputOnFocus = false
        editText.setOnClickListener { view: View -> onEditClick(view) }
        searchButton.setOnClickListener { view: View -> onSearchClick(view) }
        pasteButton.setOnClickListener { view: View -> onPasteClick(view) }
        // Index 0 of compoundDrawablesRelative is the start drawable. It is resized to 18dp, e.g.
        // 18 × 2.75 density = 49.5, rounded to 50px. It must be set again so the button uses the
        // new bounds.
        val searchIcon = searchButton.compoundDrawablesRelative[0]
        if (searchIcon != null) {
            val iconSize = Math.round(18 * resources.displayMetrics.density)
            searchIcon.setBounds(0, 0, iconSize, iconSize)
            searchButton.setCompoundDrawablesRelative(searchIcon, null, null, null)
        }
        // Also sets the field's initial padding for the hidden preedit line.
        setPreeditVisible(false)
        applyTheme(ThemeManager.current())
    }

    fun onSearchClick(view: View) {
        pressFeedback(view)
        if (inputView != null && inputView!!.isSearchMode()) {
            // The prefix ++ increments the counter first, so the submit carries the new id; the
            // deadline is 1500ms after the current uptime.
            inputView!!.submitSearchDelayed(
                ++inputView!!.requestCounter,
                SystemClock.uptimeMillis() + 1500L
            )
        }
    }

    fun onPasteClick(view: View) {
        pressFeedback(view)
        if (inputView != null && inputView!!.isSearchMode()) {
            inputView!!.requestCounter++
            inputView!!.refreshPanel()
            val curFlag = true
            // Pastes into the search view that inputView holds, which need not be this instance;
            // true asks for the toast if the clipboard has no text.
            inputView!!.mSearchInputView.pasteFromClipboard(curFlag)
        }
    }

    fun getKeyword(): String {
        // Returns the raw field text, not trimmed or capped.
        return if ((editText.text == null)) "" else editText.text.toString()
    }

    fun setExtraData(extraData: String?) {
        // trim with it <= ' ' removes spaces and control characters at both ends. A 45-unit result
        // is cut to its first 40 units. The caret goes to the end and any preedit is cleared.
        var keyword = extraData?.trim { it <= ' ' } ?: ""
        if (keyword.length > 40) {
            keyword = keyword.substring(0, 40)
        }
        editText.setText(keyword)
        editText.setSelection(editText.length())
        setPreedit("")
    }

    fun restoreSelection() {
        // Selection ends are read before focus is requested. They are clamped to the current
        // length, e.g. 30..35 on text now 20 long becomes 20..20. A negative end, meaning no
        // selection, puts the caret at the end.
        val start = editText.selectionStart
        val end = editText.selectionEnd
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        val textLength = editText.length()
        if (start >= 0 && end >= 0) {
            editText.setSelection(Math.min(start, textLength), Math.min(end, textLength))
        } else {
            editText.setSelection(textLength)
        }
    }

    fun setPreedit(preedit: String?) {
        // Null or empty input clears and hides the preedit line; any other text is shown fully
        // underlined.
        if (TextUtils.isEmpty(preedit)) {
            preeditView.text = ""
            setPreeditVisible(false)
            return
        }
        val text = SpannableString(preedit)
        text.setSpan(UnderlineSpan(), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        preeditView.text = text
        setPreeditVisible(true)
    }

    fun pasteFromClipboard(showToast: Boolean): Boolean {
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            var clip: ClipData? = null
            if (clipboard != null) {
                clip = clipboard.primaryClip
            }
            if (clip != null && clip.itemCount > 0) {
                val clipStr = clip.getItemAt(0).coerceToText(context)
                val clipText = clipStr?.toString()?.trim { it <= ' ' } ?: ""
                if (!clipText.isEmpty()) {
                    setExtraData(clipText)
                    restoreSelection()
                    return true
                }
            }
        } catch (ignored: Throwable) {
        }
        if (showToast) {
            // Reached on every failure path, including a caught exception.
            showCustomToast(
                inputView!!,
                "\u7c98\u8d34\u677f\u6ca1\u6709\u6587\u5b57\u54e6\uff0c\u8bf7\u5148\u590d\u5236Ta\u8bf4\u7684\u8bdd"
            )
        }
        return false
    }

    fun onEditClick(view: View) {
        pressFeedback(view)
        // Leaves the panel through inputView; does nothing when inputView is null.
        inputView?.exitPanel(false, false)
    }

    fun clearInput() {
        editText.setText("")
        setPreedit("")
    }

    /**
     * Replaces the current selection while keeping the 40-unit cap, counted after the selected
     * text is removed. Example: 38 units with 3 selected leaves 35, so 5 may be inserted and
     * "abcdefg" becomes "abcde". Null or empty text, or a full field, inserts nothing.
     */
    fun insertText(text: String?) {
        if (TextUtils.isEmpty(text) || text == null) {
            return
        }
        val editable = editText.text ?: return
        val selStart = Math.max(0, editText.selectionStart)
        val selEnd = Math.max(selStart, editText.selectionEnd)
        val oldLength = editable.length
        val selectedLength = selEnd - selStart
        val lengthWithoutSelection = oldLength - selectedLength
        val allowedLength = 40 - lengthWithoutSelection
        if (allowedLength <= 0) {
            return
        }
        var insertText = text
        if (insertText.length > allowedLength) {
            // Avoid cutting a surrogate pair in half
            insertText = if (allowedLength > 0 && Character.isHighSurrogate(
                    insertText[allowedLength - 1]
                )
            ) {
                insertText.substring(0, allowedLength - 1)
            } else {
                insertText.substring(0, allowedLength)
            }
        }
        val beforeReplace = editable.length
        editable.replace(selStart, selEnd, insertText)
        // delta is the inserted length: with the example above, 40 - (38 - 3) = 5, so the caret
        // lands 5 units after selStart.
        val delta = editable.length - (beforeReplace - selectedLength)
        editText.setSelection(Math.min(editable.length, selStart + delta))
    }

    fun submitSearch(text: String?) {
        // Blank input and a single-character keyword each show a toast and return before any state
        // changes.
        val keyword = text?.trim { it <= ' ' } ?: ""
        if (keyword.isEmpty()) {
            showCustomToast(inputView!!, "\u641c\u7d22\u5173\u952e\u8bcd\u4e0d\u53ef\u4ee5\u4e3a\u7a7a")
            return
        }
        if (keyword.length < 2) {
            showCustomToast(inputView!!, "\u641c\u7d22\u5173\u952e\u8bcd\u6700\u5c0f\u4e24\u4e2a\u5b57\u7b26\u54e6")
            return
        }
        setExtraData(keyword)

        inputView!!.requestCounter++
        var searchKeyword = keyword.trim { it <= ' ' }
        if (searchKeyword.length > 40) {
            searchKeyword = searchKeyword.substring(0, 40)
        }
        if (searchKeyword.length != 0) {
            // Order matters here. The search input is shown, the mode is set and inputView's
            // search view gets the keyword before the panel refreshes and the keyboard switches.
            // currentKeyboard is read after switchKeyboard; if it is not a SearchPanel the cast
            // yields null and setSearchView is skipped.
            inputView!!.setShowSearchInput(true)

            KeyboardManager.getInstance().activeAiMode = MenuMode.Search
            inputView!!.mSearchInputView.setExtraData(searchKeyword)
            inputView!!.refreshPanel()

            KeyboardManager.getInstance().switchKeyboard(ImeState.SEARCH)
            inputView!!.commitTextDone(inputView!!.context)
            val searchPanel: SearchPanel? =
                KeyboardManager.getInstance().currentKeyboard as? SearchPanel
            searchPanel?.setSearchView(searchKeyword)
            // The candidates bar is hidden while the search panel is active.
            inputView!!.mSkbCandidatesBarView.visibility = GONE
            inputView!!.mSkbCandidatesBarView.refresh()
        }
    }

    fun setPreeditVisible(visible: Boolean) {
        preeditView.visibility = if (visible) VISIBLE else GONE
        // Padding is always 13dp on the left and 50dp on the right, with no top padding. The
        // bottom padding is 14dp only while the preedit line is visible, e.g. 42px at density 3,
        // otherwise 0.
        val horizontalPadding = Math.round(13 * resources.displayMetrics.density)
        val rightPadding = Math.round(50 * resources.displayMetrics.density)
        val bottomPadding = if (visible) Math.round(14 * resources.displayMetrics.density) else 0
        editText.setPadding(horizontalPadding, 0, rightPadding, bottomPadding)
    }

    fun applyTheme(theme: Theme) {
        setBackgroundColor(theme.backgroundColor)
        editText.setTextColor(theme.textColor)
        // Alpha 115 of 255, about 45%, makes the hint a faded version of the text colour.
        editText.setHintTextColor(
            ColorUtils.setAlphaComponent(
                theme.textColor,
                115
            )
        )
        editText.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(theme.accentColor)
            // Both the field and the button use rectangles with 8dp corners; the field is filled
            // with the accent colour and the button with the key colour.
            cornerRadius = resources.displayMetrics.density * 8
        }
        preeditView.setTextColor(theme.keyColor)
        searchButton.setTextColor(theme.buttonTextColor)
        searchButton.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(theme.keyColor)
            cornerRadius = 8 * resources.displayMetrics.density
        }
        searchButton.setCompoundDrawableTintList(ColorStateList.valueOf(theme.buttonTextColor))
        pasteButton.imageTintList = ColorStateList.valueOf(theme.textColor)
    }

    companion object {
        @JvmStatic
        fun pressFeedback(view: View) {
            view.alpha = 0.55f
            view.postDelayed({ view.alpha = 1.0f }, 100)
            KeyFeedback.playSound(FeedbackStyle.Standard)
            KeyFeedback.playHaptic(view)
        }
    }
}
