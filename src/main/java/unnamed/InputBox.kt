/*
 * A chat-style input panel: a header with a title and close button, a text editor with
 * composing-text, paste and optimize controls laid over it, and a scene selector button. The init
 * block builds the view tree; setLandscapeMode then moves the scene button between the bottom of
 * the panel and the header row. Button clicks go through companion handlers that cast callbacks to
 * InputBoxCallbacks and forward to its inputView. The optimize button's enabled state depends on
 * both inputField and composingView, so every change to either one needs updateButtonState to run
 * afterwards.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.SystemClock
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.luck.inputcore.core.Kernel
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.Theme
import com.solravex.imemodule.data.theme.ThemeManager

class InputBox(
    context: Context,
    callbacks: InputBoxCallbacks,
) : LinearLayout(context) {
    /**
     * Tracks which layout setLandscapeMode last applied. Together with the scene button's parent,
     * it decides whether a call can return early.
     */
    var landscape = false

    /**
     * The constructor takes InputBoxCallbacks but this field's type is InputBoxListener, so each
     * companion handler casts it back to InputBoxCallbacks before reaching inputView.
     */
    val callbacks: InputBoxListener = callbacks

    val inputField: EditText = EditText(context)
    val composingView: TextView = TextView(context)
    val optimizeButton: Button = Button(context)
    val pasteButton: ImageButton = ImageButton(context)
    val sceneButton: Button = Button(context)

    val titleView = TextView(context)
    val closeButton = ImageButton(context)
    val headerRow = LinearLayout(context)
    val divider = View(context)

    fun setScene(scene: ChatScene) {
        // Shows the scene title followed by the same swap marker that init uses in the default
        // label.
        sceneButton.text = "${scene.title()}  ⇄"
    }

    fun updateButtonState() {
        // Counts input as present when either the field or the underlined composing preview holds
        // non-blank text. This lets optimize be pressed while text is still being composed.
        val enabled = !inputField.text.isNullOrBlank() || !composingView.text.isBlank()
        optimizeButton.isEnabled = enabled
        optimizeButton.alpha = if (enabled) 1f else 0.45f
    }

    fun setPasteAvailable(available: Boolean) {
        pasteButton.isEnabled = available
        pasteButton.alpha = if (available) 1f else 0.35f
    }

    fun clearInput() {
        // Clearing the composing preview through showComposingText also refreshes the optimize
        // button state.
        inputField.text?.clear()
        showComposingText("")
    }

    fun insertText(value: CharSequence) {
        if (value.isEmpty()) return
        val text = inputField.text ?: return
        // A negative selectionStart, meaning no selection, is treated as 0. An end before start
        // shrinks the range to a plain insert at start.
        val start = inputField.selectionStart.coerceAtLeast(0)
        text.replace(start, inputField.selectionEnd.coerceAtLeast(start), value)
        // Places the cursor just after the inserted text. For example, with "abcd" selected from 1
        // to 3, inserting "XY" gives "aXYd" with the cursor at 3.
        inputField.setSelection((value.length + start).coerceAtMost(text.length))
    }

    fun moveCursor(offset: Int) {
        val length = inputField.text?.length ?: 0
        // Moves from selectionStart and clamps to the text bounds. With length 5, cursor 4 and
        // offset +3, the cursor lands at 5, and any selection collapses to a caret.
        inputField.setSelection((inputField.selectionStart + offset).coerceIn(0, length))
    }

    fun showComposingText(value: String) {
        // Blank input shows an empty preview. Other text is underlined across its full length.
        composingView.text = if (value.isBlank()) {
            ""
        } else {
            SpannableString(value).apply {
                setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        updateButtonState()
    }

    fun setLandscapeMode(enabled: Boolean) {
        // Returns early only when the mode is unchanged and the scene button is already attached.
        // A detached button is always reattached.
        if (landscape == enabled && sceneButton.parent != null) return
        landscape = enabled

        (sceneButton.parent as? ViewGroup)?.removeView(sceneButton)
        (divider.parent as? ViewGroup)?.removeView(divider)

        if (enabled) {
            // In landscape the title shrinks to its own width. The divider, added next with weight
            // 1, takes the spare width and pushes the close button to the end.
            titleView.layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                dpToPx(context, 34),
            )
            sceneButton.textSize = 11f
            // Index 1 places the scene button between the title and the close button in the header
            // row.
            headerRow.addView(
                sceneButton,
                1,
                LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    dpToPx(context, 28),
                ).apply {
                    marginStart = dpToPx(context, 9)
                },
            )
            headerRow.addView(divider, 2, LayoutParams(0, 1, 1f))
        } else {
            // Portrait gives the title weight 1 again, because the divider is no longer in the
            // header to fill the row.
            titleView.layoutParams = LayoutParams(0, dpToPx(context, 34), 1f)
            sceneButton.textSize = 12f
            // Appended as the last child, so the button sits below the editor again.
            addView(
                sceneButton,
                LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    dpToPx(context, 34),
                ).apply {
                    topMargin = dpToPx(context, 6)
                    bottomMargin = dpToPx(context, 2)
                },
            )
        }
        requestLayout()
    }

    fun applyTheme(currentTheme: Theme) {
        setBackgroundColor(currentTheme.backgroundColor())
        inputField.setTextColor(currentTheme.textColor())
        // An alpha of 115 out of 255 shows the hint at about 45% of the text colour's opacity.
        inputField.setHintTextColor(ColorUtils.setAlphaComponent(currentTheme.textColor(), 115))
        inputField.background = createRoundedDrawable(context, currentTheme.keyColor(), 8)
        composingView.setTextColor(currentTheme.accentColor())
        optimizeButton.setTextColor(currentTheme.accentTextColor())
        optimizeButton.background = createRoundedDrawable(context, currentTheme.accentColor(), 8)
        pasteButton.drawable?.setTint(currentTheme.textColor())
        pasteButton.backgroundTintList = ColorStateList.valueOf(currentTheme.keyColor())
        titleView.setTextColor(currentTheme.textColor())
        sceneButton.setTextColor(currentTheme.textColor())
        sceneButton.background = createRoundedDrawable(context, currentTheme.keyColor(), 15)
        // The close icon is tinted with the text colour at alpha 160 of 255.
        closeButton.drawable?.setTint(ColorUtils.setAlphaComponent(currentTheme.textColor(), 160))
        closeButton.background = createRoundedDrawable(
            closeButton.context,
            currentTheme.keyColor(),
            17,
        )
    }

    companion object {
        private fun refreshTheme(inputBox: InputBox) {
            inputBox.applyTheme(ThemeManager.currentTheme())
        }

        private fun onCloseClick(inputBox: InputBox, view: View) {
            // Closing does not hide this view here; it only asks inputView to save a draft and
            // restore the original cursor.
            val callbacks = inputBox.callbacks as InputBoxCallbacks
            callbacks.inputView.scheduleDraftSave(restoreOriginalCursor = true)
        }

        private fun onSceneButtonClick(inputBox: InputBox, v: View) {
            val callbacks = inputBox.callbacks as InputBoxCallbacks
            callbacks.inputView.scheduleRefresh2()
        }

        private fun onPasteClick(btn: ImageButton, inputBox: InputBox, view: View?) {
            // The disabled state set by setPasteAvailable is checked here as well, so a disabled
            // button does nothing.
            if (!btn.isEnabled) return
            val callbacks = inputBox.callbacks as InputBoxCallbacks
            val inputView = callbacks.inputView
            // All actions are ignored unless inputView reports huiliaoActive.
            if (!inputView.huiliaoActive) {
                return
            }
            val text = ClipboardHelper.readClipboardText(context = inputView.context, enabled = inputView.isTextInputAllowed())
            if (text.isNullOrBlank()) {
                // An empty or unreadable clipboard disables the paste button through
                // inputView.aiEditor and shows a toast.
                inputView.aiEditor?.setPasteAvailable(false)
                ImeSystemHelper.showCustomToast(inputView, "粘贴板没有可用文字")
                return
            }

            // Each paste gets a new request id, so the pending commit is tied to this click. It
            // must be committed within 1500 ms of uptime.
            inputView.activeRequestId += 1L
            inputView.commitTextWhenReady(
                requestId = inputView.activeRequestId,
                text = text,
                deadlineMillis = SystemClock.uptimeMillis() + 1500L,
                includeCommittedTextFallback = false,
            )
        }

        private fun onOptimizeClick(inputBox: InputBox, view: View?) {
            // Uses the same input test as updateButtonState, because the click can come in before
            // the state is refreshed.
            val hasInput = !inputBox.inputField.text.isNullOrBlank() ||
                !inputBox.composingView.text.isBlank()
            if (!hasInput) return

            val callbacks = inputBox.callbacks as InputBoxCallbacks
            val inputView = callbacks.inputView
            if (!inputView.huiliaoActive) {
                return
            }

            // While still composing, commit the first candidate before submitting.
            if (Kernel.hasComposingInput && CandidateManager.isCommitSuppressed().not()) {
                // Picks candidate 0 and commits it. commitAfterDelay then gets a deadline 1500 ms
                // ahead instead of calling submitInput right away.
                inputView.chooseCandidate(0, commitImmediately = true)
                inputView.commitAfterDelay(SystemClock.uptimeMillis() + 1500L)
            } else {
                inputView.submitInput()
            }
        }
    }

    init {
        orientation = VERTICAL
        setPadding(
            dpToPx(context, 14),
            dpToPx(context, 6),
            dpToPx(context, 14),
            dpToPx(context, 8),
        )

        headerRow.apply {
            gravity = Gravity.CENTER_VERTICAL
            orientation = HORIZONTAL
        }
        titleView.apply {
            text = "会聊"
            textSize = 16f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
        }
        headerRow.addView(
            titleView,
            LayoutParams(
                0,
                dpToPx(context, 34),
                1f,
            ),
        )
        closeButton.apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            contentDescription = "关闭会聊"
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setPadding(
                dpToPx(context, 9),
                dpToPx(context, 9),
                dpToPx(context, 9),
                dpToPx(context, 9),
            )
            // The companion handlers are private, so each click listener passes this panel in
            // explicitly.
            setOnClickListener { Companion.onCloseClick(this@InputBox, it) }
        }
        headerRow.addView(
            closeButton,
            LayoutParams(
                dpToPx(context, 34),
                dpToPx(context, 34),
            ),
        )
        addView(headerRow, LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(context, 34)))

        val editorContainer = FrameLayout(context)
        inputField.apply {
            hint = context.getString(R.string.huiliao_input_hint)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            maxLines = 2
            textSize = 16f
            gravity = Gravity.TOP or Gravity.START
            // The 120 dp right padding leaves room for paste (38 dp wide at 72 dp from the right)
            // and optimize (60 dp wide at 8 dp from the right). The 26 dp bottom padding clears
            // the 22 dp composing view and its 3 dp margin.
            setPadding(
                dpToPx(context, 14),
                dpToPx(context, 10),
                dpToPx(context, 120),
                dpToPx(context, 26),
            )
            // The system soft keyboard is not shown when this field gains focus.
            showSoftInputOnFocus = false
            setSingleLine(false)
            addTextChangedListener(InputTextWatcher3(this@InputBox))
        }
        editorContainer.addView(inputField, FrameLayout.LayoutParams(-1, -1))

        composingView.apply {
            textSize = 12f
            maxLines = 1
        }
        // The width of 0 is overwritten with 210 dp in the apply block below.
        val composingParams = FrameLayout.LayoutParams(
            0,
            dpToPx(context, 22),
            Gravity.BOTTOM or Gravity.START,
        ).apply {
            width = dpToPx(context, 210)
            leftMargin = dpToPx(context, 14)
            bottomMargin = dpToPx(context, 3)
        }
        editorContainer.addView(composingView, composingParams)

        pasteButton.apply {
            setImageResource(R.drawable.ic_menu_clipboard)
            contentDescription = "粘贴"
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setPadding(
                dpToPx(context, 8),
                dpToPx(context, 6),
                dpToPx(context, 8),
                dpToPx(context, 6),
            )
            setOnClickListener { Companion.onPasteClick(this@apply, this@InputBox, it) }
        }
        val pasteParams = FrameLayout.LayoutParams(
            dpToPx(context, 38),
            dpToPx(context, 34),
            Gravity.BOTTOM or Gravity.END,
        ).apply {
            rightMargin = dpToPx(context, 72)
            bottomMargin = dpToPx(context, 8)
        }
        editorContainer.addView(pasteButton, pasteParams)

        optimizeButton.apply {
            text = context.getString(R.string.huiliao_optimize)
            textSize = 14f
            isAllCaps = false
            setPadding(0, 0, 0, 0)
            setOnClickListener { Companion.onOptimizeClick(this@InputBox, it) }
        }
        val optimizeParams = FrameLayout.LayoutParams(
            dpToPx(context, 60),
            dpToPx(context, 34),
            Gravity.BOTTOM or Gravity.END,
        ).apply {
            rightMargin = dpToPx(context, 8)
            bottomMargin = dpToPx(context, 8)
        }
        editorContainer.addView(optimizeButton, optimizeParams)

        addView(
            editorContainer,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                dpToPx(context, 88),
            ).apply {
                topMargin = dpToPx(context, 4)
            },
        )

        sceneButton.apply {
            // Default label until setScene is called.
            text = "通用  ⇄"
            textSize = 12f
            isAllCaps = false
            contentDescription = context.getString(R.string.huiliao_select_scene)
            gravity = Gravity.CENTER
            minWidth = 0
            minimumWidth = 0
            minHeight = 0
            minimumHeight = 0
            includeFontPadding = false
            setSingleLine(true)
            setPadding(dpToPx(context, 12), 0, dpToPx(context, 12), 0)
            setOnClickListener { Companion.onSceneButtonClick(this@InputBox, it) }
        }
        // Added in the portrait position first. setLandscapeMode, called later, moves the button
        // to the header when the device is in landscape.
        addView(
            sceneButton,
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                dpToPx(context, 34),
            ).apply {
                topMargin = dpToPx(context, 6)
                bottomMargin = dpToPx(context, 2)
            },
        )

        // Must run after the scene button has a parent. In portrait the early return in
        // setLandscapeMode then keeps this layout as it is.
        setLandscapeMode(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        Companion.refreshTheme(this)
        // Sets the starting optimize state: disabled and faded while both the field and the
        // preview are empty.
        updateButtonState()
    }
}
