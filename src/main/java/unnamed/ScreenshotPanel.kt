/*
 * Builds a panel in code, inside the keyboard height area, where the user first picks one
 * DefaultSettings task and then a screenshot source. A fixed header holds a title and a close
 * button that ends capture through the InputView. Below it, a scrolling column shows one card per
 * task, a row of two source buttons and a note. Tapping a card stores it in selectedAction and
 * repaints every card. The source buttons pass that action to the InputView, either to start a
 * screen capture or to open a capture session for the album. Theme colors are applied at
 * construction and again in notifyHeightChanged.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.solravex.imemodule.data.theme.Theme
import com.solravex.imemodule.data.theme.ThemeManager

import java.util.UUID

class ScreenshotPanel(
    context: Context,
    inputView: InputView
) : KeyboardHeightView(context, inputView, 0) {
    /**
     * The header must stay child 0 of this layout, because applyTheme finds the close button by
     * index.
     */
    private val contentLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    val scrollView = ScrollView(context).apply {
        // With fillViewport off, the column keeps its own wrapped height instead of stretching to
        // the viewport.
        isFillViewport = false
        isVerticalScrollBarEnabled = true
        isScrollbarFadingEnabled = false
        overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
    }
    private val contentColumn = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(
            12.dpToPx(),
            0,
            12.dpToPx(),
            10.dpToPx()
        )
    }
    /**
     * The linked map keeps DefaultSettings.entries order and holds one card per setting, which
     * lets refreshSelection recolor cards without searching the view tree.
     */
    private val rowsByAction = linkedMapOf<DefaultSettings, ActionCard>()
    /**
     * Setting this from outside does not repaint the cards until refreshSelection is called.
     */
    var selectedAction = DefaultSettings.getDefault()
    /**
     * The cached theme is read by refreshSelection and replaced by applyTheme.
     */
    private var theme = ThemeManager.current()
    /**
     * This is assigned in init before the applyTheme call at the end of init, which reads it;
     * calling applyTheme any earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var sourceRow: LinearLayout

    init {
        contentLayout.addView(
            LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(12.dpToPx(), 3.dpToPx(), 8.dpToPx(), 0)

                addView(
                    TextView(context).apply {
                        text = "截图理解"
                        textSize = 14f
                        setTypeface(typeface, Typeface.BOLD)
                    },
                    LinearLayout.LayoutParams(0, 36.dpToPx(), 1f).apply {
                        gravity = Gravity.CENTER_VERTICAL
                    }
                )
                addView(
                    ImageButton(context).apply {
                        setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
                        contentDescription = "关闭截图理解"
                        background = null
                        setPadding(8.dpToPx(), 8.dpToPx(), 8.dpToPx(), 8.dpToPx())
                        setOnClickListener {
                            inputView.endCapture(true)
                        }
                    },
                    LinearLayout.LayoutParams(32.dpToPx(), 32.dpToPx())
                )
            },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 36.dpToPx())
        )

        contentColumn.addView(
            TextView(context).apply {
                text = "选择你要完成的任务"
                textSize = 11f
                gravity = Gravity.CENTER_VERTICAL
            },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 28.dpToPx())
        )

        // Baseline alignment is off so that cards whose descriptions wrap differently are not
        // shifted vertically to line up text baselines.
        val actionRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            isBaselineAligned = false
        }
        // Each card gets equal weight. With four entries, each card takes a quarter of the row,
        // less its 3dp margins on both sides.
        DefaultSettings.entries.forEach { setting ->
            val title = TextView(context).apply {
                text = setting.title
                textSize = 13f
                gravity = Gravity.CENTER
                includeFontPadding = false
                maxLines = 1
                setTypeface(Typeface.DEFAULT, Typeface.BOLD)
            }
            val desc = TextView(context).apply {
                text = setting.description
                textSize = 10f
                gravity = Gravity.CENTER
                includeFontPadding = false
                maxLines = 2
            }
            val root = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(4.dpToPx(), 8.dpToPx(), 4.dpToPx(), 8.dpToPx())
                addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 18.dpToPx()))
                addView(desc, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 28.dpToPx()))
                // The click passes the card's setting. Repainting happens in selectAction.
                setOnClickListener { selectAction(setting, it) }
            }
            rowsByAction[setting] = ActionCard(root, title, desc)
            actionRow.addView(
                root,
                LinearLayout.LayoutParams(0, 62.dpToPx(), 1f).apply {
                    marginStart = 3.dpToPx()
                    marginEnd = 3.dpToPx()
                }
            )
        }
        contentColumn.addView(
            actionRow,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 66.dpToPx())
        )

        contentColumn.addView(
            TextView(context).apply {
                text = "选择截图来源"
                textSize = 11f
                gravity = Gravity.CENTER_VERTICAL
            },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30.dpToPx())
        )

        // The margins of 5dp on each side of the split give a 10dp gap between the two equal-width
        // buttons.
        sourceRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(
                createActionButton("截取当前屏幕") { startCapture(inputView) },
                LinearLayout.LayoutParams(0, 44.dpToPx(), 1f).apply {
                    marginEnd = 5.dpToPx()
                }
            )
            addView(
                createActionButton("从相册选择截图") { openAlbum(inputView) },
                LinearLayout.LayoutParams(0, 44.dpToPx(), 1f).apply {
                    marginStart = 5.dpToPx()
                }
            )
        }
        contentColumn.addView(
            sourceRow,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48.dpToPx())
        )

        contentColumn.addView(
            TextView(context).apply {
                text = "图片只用于完成本次任务，最多选择4张"
                textSize = 10f
                gravity = Gravity.CENTER
                includeFontPadding = false
            },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 28.dpToPx())
        )
        // The wrap-content height lets the column grow past the viewport, which is what makes it
        // scroll.
        scrollView.addView(
            contentColumn,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // A zero height with weight 1 gives the scroll view all the height below the 36dp header.
        contentLayout.addView(
            scrollView,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f
            )
        )
        addView(
            contentLayout,
            ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // This runs last because it walks the whole finished tree and needs sourceRow.
        applyTheme(theme)
    }

    override fun notifyHeightChanged() {
        // This reads the theme again from ThemeManager, so a theme that has changed since
        // construction is picked up.
        applyTheme(ThemeManager.current())
    }

    /**
     * The result is truncated: 12dp at density 2.75 gives 33px.
     */
    private fun Int.dpToPx(): Int = (this * context.resources.displayMetrics.density).toInt()

    /**
     * The view argument is not read. The action is stored first, so refreshSelection compares
     * against the new value.
     */
    private fun selectAction(action: DefaultSettings, view: View) {
        selectedAction = action
        refreshSelection()
    }

    /**
     * A selected card gets selectedTextColor and selectedBackground, and the others get textColor
     * and cardBackground. Each call builds a new 6dp rounded drawable per card.
     */
    fun refreshSelection() {
        rowsByAction.forEach { (action, row) ->
            val selected = action == selectedAction
            val fg = if (selected) theme.selectedTextColor() else theme.textColor()
            row.title.setTextColor(fg)
            row.description.setTextColor(fg)
            row.root.background = createRoundedDrawable(
                context,
                if (selected) theme.selectedBackground() else theme.cardBackground(),
                6
            )
        }
    }

    fun applyTheme(theme: Theme) {
        this.theme = theme
        setBackgroundColor(theme.backgroundColor())
        // This sets every TextView, including the card texts, to the plain text color.
        applyTextColor(contentLayout, theme.textColor())
        // The first child of the content layout is the header; its second child is the close button.
        (contentLayout.getChildAt(0) as? ViewGroup)
            ?.getChildAt(1)
            ?.takeIf { it is ImageButton }
            ?.let { (it as ImageButton).setColorFilter(theme.textColor()) }
        // This must follow applyTextColor, which would otherwise overwrite the selected card's
        // highlight color.
        refreshSelection()
        // The source buttons have no background until this runs, and they get a new themed one
        // each time.
        repeat(sourceRow.childCount) { index ->
            sourceRow.getChildAt(index).background = createRoundedDrawable(context, theme.cardBackground(), 6)
        }
    }

    /**
     * The background is left unset here; applyTheme supplies it through sourceRow.
     */
    private fun createActionButton(text: String, onClick: () -> Unit): TextView =
        TextView(context).apply {
            this.text = text
            textSize = 12f
            gravity = Gravity.CENTER
            setTypeface(typeface, Typeface.BOLD)
            setOnClickListener { onClick() }
        }

    private fun openAlbum(inputView: InputView) {
        // Unlike startCapture, this sets no token or session generation on the InputView; it
        // passes only the selected action.
        inputView.startCaptureSession(selectedAction)
    }

    private fun startCapture(inputView: InputView) {
        // The action is copied before the InputView fields are set, so all of them describe the
        // same choice.
        val action = selectedAction
        inputView.apply {
            captureRequest = action
            // A UUID string of 36 characters becomes 32 hex characters once its four dashes are
            // removed.
            captureToken = UUID.randomUUID().toString().replace("-", "")
            // The request, token and editor session generation are all assigned before
            // startScreenCapture is called.
            sessionGeneration = imeService.currentEditorSessionGeneration()
            startScreenCapture()
        }
    }


    companion object {
        /** Sets the text color on every [TextView] in the given view tree. */
        @JvmStatic
        fun applyTextColor(view: View, color: Int) {
            // The recursion is depth-first and visits every descendant, so nested layouts are
            // colored too.
            if (view is TextView) {
                view.setTextColor(color)
            }
            if (view is ViewGroup) {
                for (index in 0 until view.childCount) {
                    applyTextColor(view.getChildAt(index), color)
                }
            }
        }
    }
}
