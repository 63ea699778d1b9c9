/*
 * Builds and drives the input method's candidate row: a RelativeLayout holding two swappable
 * panels, one with the candidate RecyclerView and an arrow button, the other with the left action
 * icon, flower typeface picker, menu RecyclerView, clipboard preview, preparation text, voice
 * toolbar and close arrow. initMenuViews and updateCandidates create these views lazily and
 * rebuild them when rowHeight no longer matches lastRowHeight, and switchPanel shows one panel
 * while hiding the other. showMenuPanelInternal is the central renderer: it reads shared
 * InputSession, CandidateManager and ReturnModes state to choose what the row shows, and most
 * setters call it again when their state changes. Taps are forwarded through mCvListener cast to
 * InputViewCallbacks, and toolbar contents are read on a pool thread and applied on the UI thread
 * through post.
 */
package com.solravex.imemodule.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.R
import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.data.theme.ThemeManager
import com.solravex.imemodule.manager.layout.CustomLinearLayoutManager
import java.util.concurrent.TimeUnit
import unnamed.AiMenuTab
import unnamed.Analytics
import unnamed.AppPrefs
import unnamed.BaseImeController
import unnamed.CandidateDefaults
import unnamed.CandidateListAdapter
import unnamed.CandidateManager
import unnamed.CandidateMenuAdapter
import unnamed.CandidateMenuViewHolder
import unnamed.CandidateScrollListener
import unnamed.CandidatesBarListener
import unnamed.ClipboardHelper
import unnamed.ClipboardPhrasePanel
import unnamed.CommitReason
import unnamed.DisplaySettings
import unnamed.DpUtils
import unnamed.FlowerTypeface
import unnamed.FlowerTypefaceSettings
import unnamed.HorizontalSide
import unnamed.ImeModes
import unnamed.InputSession
import unnamed.InputViewCallbacks
import unnamed.KeyboardLayout
import unnamed.KeyboardMenuItems
import unnamed.LeftActionMode
import unnamed.MenuMode
import unnamed.ModeVisibility
import unnamed.SymbolsPanel
import unnamed.OnItemClickListener
import unnamed.ReminderRepository
import unnamed.ReturnModes
import unnamed.SettingsManager
import unnamed.ThreadPoolUtils
import unnamed.ToolbarDatabase
import unnamed.TraceLog
import unnamed.VoiceStatusView

/**
 * 候选栏：展示候选词、菜单和剪贴板预览。
 */
class CandidatesBar(
    context: Context,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs) {

    // region 内部视图
    lateinit var mCvListener: CandidatesBarListener

    /**
     * Arrow at the end of the candidates panel; its drawable level is state: 2 clears the input, 0
     * opens more candidates, and 1 collapses them again.
     */
    lateinit var mRightArrowBtn: ImageView

    lateinit var mMenuRightArrowBtn: ImageView

    /**
     * Candidates panel; switchPanel keeps it and mCandidatesMenuContainer mutually exclusive, so
     * at most one is visible.
     */
    lateinit var mCandidatesDataContainer: LinearLayout

    /**
     * Menu panel; its existence, checked with isInitialized, is what tells initMenuViews whether
     * the menu views were built yet.
     */
    lateinit var mCandidatesMenuContainer: LinearLayout

    lateinit var mRVCandidates: RecyclerView

    lateinit var mIvMenuSetting: ImageView

    /**
     * Wraps mFlowerType and is the view that is hidden whenever the flower typeface is Disabled,
     * in voice input or while preparing.
     */
    lateinit var mLlContainer: LinearLayout

    lateinit var mFlowerType: TextView

    lateinit var mCandidatesAdapter: CandidateListAdapter

    lateinit var mRVContainerMenu: RecyclerView

    lateinit var mCandidatesMenuAdapter: CandidateMenuAdapter

    /**
     * Clipboard preview strip; it shares the menu row with mRVContainerMenu, and
     * setClipboardPreviewVisible shows exactly one of the two outside voice input.
     */
    lateinit var mClipboardPreviewContainer: LinearLayout

    lateinit var mClipboardPreviewLabel: TextView

    lateinit var mClipboardPreviewText: TextView

    lateinit var mClipboardPreviewAiReply: TextView

    lateinit var mClipboardPreviewClose: ImageView

    /**
     * Progress or failure text shown by showPreparing in place of the other menu views.
     */
    lateinit var mPreparationText: TextView

    lateinit var voiceToolbar: VoiceStatusView
    // endregion

    var rowHeight: Int = 0
    /**
     * Horizontal padding, in pixels, for the left setting icon and both arrow buttons; read only
     * when those views are built.
     */
    var paddingUnit: Int = 0
    /**
     * rowHeight at the moment the candidates container was last built; it is written only in
     * updateCandidates, and both builders rebuild when it differs from rowHeight.
     */
    var lastRowHeight: Int = 0

    /**
     * Selection index reset to 0 whenever a panel is rendered; getActiveCandNo reports it one
     * lower.
     */
    var activeCandidateIndex: Int = 0
    /**
     * True between showPreparing and finishPreparation; while set, showMenuPanelInternal and
     * refreshClipboardPreview return at once and the voice toolbar stays hidden.
     */
    var preparing: Boolean = false
    /**
     * Guards loadToolbarSnapshot against a second first attempt while one is in flight; it is
     * cleared on the UI thread once a load finishes.
     */
    var snapshotLoading: Boolean = false
    /**
     * Menu modes from the toolbar table; getDisplayedMenuItems shows only modes in this list, so
     * defaults missing from it are dropped.
     */
    var availableItems: List<MenuMode> = CandidateDefaults.defaultVisibleMenuItems
    /**
     * When true, getDisplayedMenuItems inserts FestivalReminder after AiExpert or at the end.
     */
    var festivalReminderEnabled: Boolean = false
    /**
     * While true and there are no candidates, the menu shows only the composer items from
     * showAiExpertComposerMenu.
     */
    private var aiExpertComposerMode: Boolean = false
    /**
     * Passed to the menu adapter only when initMenuViews creates it; later changes here are not
     * pushed to an existing adapter by this class.
     */
    var undoAvailable: Boolean = false
    var redoAvailable: Boolean = false
    /**
     * When true, getDisplayedMenuItems puts SelectionActions first.
     */
    private var selectionActionAvailable: Boolean = false
    /**
     * Width in pixels that replaces the keyboard width in onMeasure; null means the keyboard's
     * skbWidth is used.
     */
    var widthOverride: Int? = null

    /**
     * Ignores the parent's constraints: height is always exactly the layout's candidatesBarHeight
     * and width is exactly widthOverride or skbWidth, so requestLayout is all that
     * applyWidthOverride needs.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            KeyboardLayout.getInstance().candidatesBarHeight,
            View.MeasureSpec.EXACTLY
        )
        val totalWidth = widthOverride ?: KeyboardLayout.getInstance().skbWidth
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY), makeMeasureSpec)
    }

    private fun setClipboardPreviewVisible(visible: Boolean) {
        // Called before initMenuViews has run in some paths, so it quietly does nothing until both
        // views exist.
        if (!::mClipboardPreviewContainer.isInitialized || !::mRVContainerMenu.isInitialized) return
        val voiceInput = InputSession.get().menuMode() == MenuMode.VoiceInput
        // The preview and the menu list swap places; in voice input both are hidden so the voice
        // toolbar can take the row.
        mClipboardPreviewContainer.visibility = if (visible && !voiceInput) VISIBLE else GONE
        mRVContainerMenu.visibility = if (!visible && !voiceInput) VISIBLE else GONE
        if (::voiceToolbar.isInitialized) {
            // Leaving voice input while the toolbar is still up: showVoiceToolbar had hidden the
            // flower container, so it is restored according to the current typeface.
            if (!voiceInput && voiceToolbar.visibility == VISIBLE) {
                mLlContainer.visibility =
                    if (FlowerTypefaceSettings.current == FlowerTypeface.Disabled) GONE else VISIBLE
            }
            // Example: voice input while preparing hides the toolbar too, because showPreparing
            // owns the row then.
            voiceToolbar.visibility = if (!voiceInput || preparing) GONE else VISIBLE
        }
    }

    fun clearMenuMode() {
        // Only the transient highlight is cleared; the menu's items are left as they are.
        if (::mCandidatesMenuAdapter.isInitialized) {
            mCandidatesMenuAdapter.setTransientSelection(null)
        }
    }

    fun updateMenuSettingIcon() {
        if (!::mIvMenuSetting.isInitialized) return
        val action = getLeftActionMode()
        // The drawable's level selects the icon for the action, settings or return to keyboard;
        // the tint is applied only in voice input and cleared otherwise.
        mIvMenuSetting.drawable.setLevel(action.level)
        mIvMenuSetting.imageTintList = if (InputSession.get().menuMode() == MenuMode.VoiceInput) {
            ColorStateList.valueOf(ThemeManager.getCurrentTheme().getKeyTextColor())
        } else null
        mIvMenuSetting.contentDescription = context.getString(
            if (action == LeftActionMode.SETTINGS) R.string.skb_item_settings else R.string.return_input_keyboard
        )
    }

    /**
     * 初始化菜单视图：第一次会创建左右按钮、花漾字选择、menu列表等；
     * 后续展示菜单时复用这些视图并更新数据。
     */
    fun initMenuViews() {
        // 没创建过 or 行高变了 -> 重新布局/创建一遍
        if (!::mCandidatesMenuContainer.isInitialized || lastRowHeight != rowHeight) {

            // 清掉 CandidatesBar 原先所有子 view，防止重复 addView
            removeAllViews()

            // The menu panel is rebuilt from scratch; removeAllViews above also detaches the
            // candidates container, and because lastRowHeight is written only in updateCandidates,
            // that method then sees a height mismatch and rebuilds and re-adds it, so
            // initMenuViews is expected to run before updateCandidates.
            mCandidatesMenuContainer = LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
            }

            mIvMenuSetting = ImageView(context).apply {
                setImageResource(R.drawable.sdk_level_candidates_menu_left)
                isClickable = true
                isEnabled = true
                setPadding(paddingUnit, 0, paddingUnit / 2, 0)
                // The target comes from getLeftActionMode at tap time, so the same button opens
                // settings or returns to the keyboard depending on the session state.
                setOnClickListener {
                    val eh = mCvListener as InputViewCallbacks
                    val dst = getLeftActionMode().targetMode
                    eh.inputView.switchSkbMenu(dst, "")
                }
                // A long press is handled only in the settings state, where it opens the Custom
                // menu; in the return state it returns false so the press is not consumed.
                setOnLongClickListener {
                    if (getLeftActionMode() == LeftActionMode.SETTINGS) {
                        val eh = mCvListener as InputViewCallbacks
                        eh.inputView.switchSkbMenu(MenuMode.Custom, "")
                        true
                    } else {
                        false
                    }
                }
            }

            mLlContainer = LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
            }

            mFlowerType = TextView(context).apply {
                textSize = DpUtils.toTextSize(DisplaySettings.getInstance().flowerTypeTextSize)
                setTextColor(ThemeManager.getCurrentTheme().getKeyTextColor())
                // Five density-independent pixels converted to pixels; for example 5 at density
                // 2.0 gives 10 px on each side.
                val padding = (5 * context.resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
            }

            // Order must match both R.array.FlowerTypeface and the id list in the popup handler,
            // because the same index is used in all three.
            val flowerTypefaces = arrayOf(
                FlowerTypeface.Mars,
                FlowerTypeface.FlowerVine,
                FlowerTypeface.Messy,
                FlowerTypeface.Germinate,
                FlowerTypeface.Fog,
                FlowerTypeface.ProhibitAccess,
                FlowerTypeface.Grass,
                FlowerTypeface.Wind,
                FlowerTypeface.Disabled,
            )
            val flowerTypefacesName = resources.getStringArray(R.array.FlowerTypeface)

            if (FlowerTypefaceSettings.current == FlowerTypeface.Disabled) {
                mLlContainer.visibility = GONE
            } else {
                // Looks up the display name by the current typeface's position in flowerTypefaces;
                // for example Messy at index 2 shows the third string of the array.
                mFlowerType.text = flowerTypefacesName[flowerTypefaces.indexOf(FlowerTypefaceSettings.current)]
            }

            mFlowerType.setOnClickListener {
                // The popup anchors to the container rather than the text, and is rebuilt from the
                // menu resource on every tap.
                PopupMenu(context, mLlContainer).apply {
                    menuInflater.inflate(R.menu.flower_typeface_menu, menu)
                    setOnMenuItemClickListener { item ->
                        val typefaceIndex = listOf(
                            R.id.flower_type_mars,
                            R.id.flower_type_flowervine,
                            R.id.flower_type_messy,
                            R.id.flower_type_grminate,
                            R.id.flower_type_fog,
                            R.id.flower_type_prohibitaccess,
                            R.id.flower_type_grass,
                            R.id.flower_type_wind,
                            R.id.flower_type_disabled,
                        ).indexOf(item.itemId)
                        // The tapped item's position in the id list picks both the typeface and
                        // its name, which relies on the three lists sharing one order.
                        val newTypeface = flowerTypefaces[typefaceIndex]
                        mFlowerType.text = flowerTypefacesName[typefaceIndex]
                        // Stores the choice globally before refreshing the menu adapter so the
                        // adapter reads the new value.
                        FlowerTypefaceSettings.current = newTypeface
                        if (newTypeface == FlowerTypeface.Disabled) {
                            // Choosing Disabled hides the picker immediately; picking another
                            // typeface later does not re-show it from here, that happens in the
                            // other visibility paths.
                            mLlContainer.visibility = GONE
                        }
                        mCandidatesMenuAdapter.refreshFlowerTypeface()
                        // Returning false leaves the click unconsumed for the popup's own
                        // handling.
                        false
                    }
                    show()
                }
            }

            mLlContainer.addView(
                mFlowerType,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            )

            mRVContainerMenu = RecyclerView(context).apply {
                val recyclerLayoutManager = CustomLinearLayoutManager(context, true)
                layoutManager = recyclerLayoutManager
                // Animations are off so setItems and refresh redraw in place without cross-fades
                // when the menu list is replaced.
                itemAnimator = null
            }

            mCandidatesMenuAdapter = CandidateMenuAdapter(context).apply {
                setUndoState(undoAvailable, redoAvailable)
            }
            // Positions without a menu item or mode are ignored; all others go through
            // onMenuItemClick.
            mCandidatesMenuAdapter.itemClickListener = OnItemClickListener { _, view, position ->
                val menuMode = mCandidatesMenuAdapter.getMenuItem(position)?.skbMenuMode
                menuMode?.let {
                    onMenuItemClick(it, view)
                }
            }

            mRVContainerMenu.adapter = mCandidatesMenuAdapter

            mClipboardPreviewLabel = TextView(context).apply {
                text = "来自粘贴板"
                textSize = 10f
                includeFontPadding = false
                setTypeface(typeface, Typeface.NORMAL)
            }

            mClipboardPreviewText = TextView(context).apply {
                textSize = 14f
                includeFontPadding = false
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
            }

            val clipboardTextContainer = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_VERTICAL
                // The label and the text split the height 42 to 58 through zero heights with
                // weights.
                addView(mClipboardPreviewLabel, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.42f))
                addView(mClipboardPreviewText, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.58f))
            }

            mClipboardPreviewClose = ImageView(context).apply {
                setImageResource(R.drawable.ic_menu_close)
                contentDescription = "关闭剪贴板提示"
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setPadding(
                    (10 * context.resources.displayMetrics.density).toInt(),
                    (10 * context.resources.displayMetrics.density).toInt(),
                    (10 * context.resources.displayMetrics.density).toInt(),
                    (10 * context.resources.displayMetrics.density).toInt()
                )
                // Clears the clipboard, then refreshes the preview through the input view's bar
                // and through this instance so whichever is showing updates.
                setOnClickListener {
                    val eh = mCvListener as InputViewCallbacks
                    ClipboardHelper.clearClipboard()
                    eh.inputView.mSkbCandidatesBarView.refreshClipboardPreview()
                    refreshClipboardPreview()
                }
            }

            mClipboardPreviewAiReply = TextView(context).apply {
                text = "AI帮回"
                textSize = 12f
                includeFontPadding = false
                gravity = Gravity.CENTER
                setSingleLine(true)
                setTypeface(typeface, Typeface.BOLD)
                contentDescription = "用AI帮忙回复剪贴板内容"
                visibility = VISIBLE
                setOnClickListener {
                    val clipboardCallbacks = mCvListener as InputViewCallbacks
                    // Does nothing when no pending clipboard change exists for the current input
                    // state; otherwise the pending content is handed to startAiReply.
                    ClipboardHelper.pendingClipboardChange(clipboardCallbacks.inputView.isTextInputAllowed())?.content?.let { content ->
                        clipboardCallbacks.inputView.startAiReply(content)
                    }
                }
            }

            mClipboardPreviewContainer = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                visibility = GONE
                setPadding(
                    (10 * context.resources.displayMetrics.density).toInt(),
                    (2 * context.resources.displayMetrics.density).toInt(),
                    (2 * context.resources.displayMetrics.density).toInt(),
                    (2 * context.resources.displayMetrics.density).toInt()
                )
                // The text column takes the remaining width; the AI button gets a fixed 64 dp and
                // the close icon 38 dp.
                addView(clipboardTextContainer, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
                addView(
                    mClipboardPreviewAiReply,
                    LinearLayout.LayoutParams(
                        (64 * context.resources.displayMetrics.density).toInt(),
                        LinearLayout.LayoutParams.MATCH_PARENT
                    ).apply {
                        topMargin = (4 * context.resources.displayMetrics.density).toInt()
                        bottomMargin = (4 * context.resources.displayMetrics.density).toInt()
                        marginEnd = (2 * context.resources.displayMetrics.density).toInt()
                    }
                )
                addView(
                    mClipboardPreviewClose,
                    LinearLayout.LayoutParams(
                        (38 * context.resources.displayMetrics.density).toInt(),
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                )
                // Tapping the strip pastes: pending content is committed to the editor, then the
                // clipboard is cleared so the same text is not offered again.
                setOnClickListener {
                    val eh = mCvListener as InputViewCallbacks
                    ClipboardHelper.pendingClipboardChange(eh.inputView.isTextInputAllowed())?.content?.let { clipboardContent ->
                        eh.inputView.service.commitText(clipboardContent)
                        ClipboardHelper.clearClipboard()
                        eh.inputView.mSkbCandidatesBarView.refreshClipboardPreview()
                    }
                    // Runs even when nothing was pending, so a stale preview is hidden.
                    refreshClipboardPreview()
                }
            }

            // Colors depend on the label, text, reply and close views, so this runs only after all
            // of them exist.
            applyClipboardPreviewTheme()

            mMenuRightArrowBtn = ImageView(context).apply {
                isClickable = true
                isEnabled = true
                setPadding(paddingUnit, 0, paddingUnit, 0)
                setImageResource(R.drawable.ic_menu_arrow_down)
                layoutParams = LinearLayout.LayoutParams(
                    DisplaySettings.getInstance().candidateHeight,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0f
                )
                // The close arrow only requests the CloseSKB menu mode; what closing means is left
                // to switchSkbMenu.
                setOnClickListener {
                    val eh = mCvListener as InputViewCallbacks
                    eh.inputView.switchSkbMenu(MenuMode.CloseSKB, "")
                }
            }

            mPreparationText = TextView(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                includeFontPadding = false
                textSize = 14f
                visibility = GONE
                setPadding(
                    (12 * context.resources.displayMetrics.density).toInt(),
                    0,
                    (8 * context.resources.displayMetrics.density).toInt(),
                    0
                )
            }
            // Children are added in display order: setting icon, flower picker, menu list,
            // clipboard preview, preparation text, voice toolbar, close arrow; the middle ones
            // each take weight and are shown one at a time.
            mCandidatesMenuContainer.addView(
                mIvMenuSetting,
                LinearLayout.LayoutParams(DisplaySettings.getInstance().candidateHeight, DisplaySettings.getInstance().candidateHeight, 0f)
            )
            mCandidatesMenuContainer.addView(
                mLlContainer,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplaySettings.getInstance().candidateHeight, 0f)
            )
            // The menu list and clipboard preview both get weight 1 with rowHeight, so whichever
            // is visible fills the space between the icons.
            mCandidatesMenuContainer.addView(
                mRVContainerMenu,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, rowHeight, 1f)
            )
            mCandidatesMenuContainer.addView(
                mClipboardPreviewContainer,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, rowHeight, 1f)
            )
            mCandidatesMenuContainer.addView(
                mPreparationText,
                LinearLayout.LayoutParams(0, DisplaySettings.getInstance().candidateHeight, 1f)
            )
            voiceToolbar = VoiceStatusView(context).apply { visibility = GONE }
            mCandidatesMenuContainer.addView(
                voiceToolbar,
                LinearLayout.LayoutParams(0, DisplaySettings.getInstance().candidateHeight, 1f)
            )
            mCandidatesMenuContainer.addView(
                mMenuRightArrowBtn,
                LinearLayout.LayoutParams(DisplaySettings.getInstance().candidateHeight, DisplaySettings.getInstance().candidateHeight, 0f)
            )
            addView(
                mCandidatesMenuContainer,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            )
        }

        // These run on every call, including the reuse path, so a re-shown menu picks up the
        // current icon, typeface and clipboard state.
        updateMenuSettingIcon()
        mCandidatesMenuAdapter.refreshFlowerTypeface()
        refreshClipboardPreview()
    }

    fun switchPanel(target: LinearLayout) {
        // Compared by identity; passing any other layout hides both panels.
        mCandidatesMenuContainer.visibility = if (target == mCandidatesMenuContainer) VISIBLE else GONE
        mCandidatesDataContainer.visibility = if (target == mCandidatesDataContainer) VISIBLE else GONE
    }

    fun getLeftActionMode(): LeftActionMode {
        val state = InputSession.get().imeState()
        // SETTINGS only when no menu mode is open and the state is absent or a BaseImeController;
        // any menu mode or other panel state gives RETURN_INPUT.
        return if (InputSession.get().menuMode() == null && (state == null || state is BaseImeController)) {
            LeftActionMode.SETTINGS
        } else {
            LeftActionMode.RETURN_INPUT
        }
    }

    fun showMenuPanelInternal() {
        // While preparing, the preparation text owns the row and nothing is re-rendered.
        if (preparing) return
        // Used only for the elapsed-time log at the end; early returns below skip that log.
        val branchStartNs = TraceLog.uptimeMillis()
        val state = InputSession.get().imeState()
        val leftAction = getLeftActionMode()
        updateMenuSettingIcon()
        // Hides the clipboard strip first; only the default menu branch may show it again, through
        // refreshClipboardPreview.
        setClipboardPreviewVisible(false)
        if (InputSession.get().menuMode() == MenuMode.VoiceInput) {
            // Voice input returns before the branch selection, so candidates and menu items are
            // left as they were.
            showVoiceToolbar()
            activeCandidateIndex = 0
            return
        }
        voiceToolbar.visibility = GONE

        val branch: String = when {
            // Branch order matters: the composer menu wins over everything when its mode is on and
            // there are no candidates, then clipboard or phrase panels, then the empty-input
            // menus, and finally real candidates.
            aiExpertComposerMode && CandidateManager.isEmpty() -> {
                showAiExpertComposerMenu()
                "aiExpertComposerMenu"
            }
            state is ClipboardPhrasePanel -> {
                switchPanel(mCandidatesMenuContainer)
                // Both lists share the last three entries; only the first differs, ClearClipBoard
                // on the clipboard page and AddPhrases on the phrases page.
                mCandidatesMenuAdapter.setItems(
                    if (state.menuMode == MenuMode.ClipBoard)
                        listOf(
                            KeyboardMenuItems.menuItems[MenuMode.ClearClipBoard]!!,
                            KeyboardMenuItems.menuItems[MenuMode.ClipBoard]!!,
                            KeyboardMenuItems.menuItems[MenuMode.Phrases]!!,
                            KeyboardMenuItems.menuItems[MenuMode.LockClipBoard]!!,
                        )
                    else listOf(
                        KeyboardMenuItems.menuItems[MenuMode.AddPhrases]!!,
                        KeyboardMenuItems.menuItems[MenuMode.ClipBoard]!!,
                        KeyboardMenuItems.menuItems[MenuMode.Phrases]!!,
                        KeyboardMenuItems.menuItems[MenuMode.LockClipBoard]!!,
                    )
                )
                "clipboard"
            }
            CandidateManager.isEmpty() -> {
                // These menu modes show the plain toolbar and return at once, skipping the
                // selection reset and the trace log at the end.
                when (InputSession.get().menuMode()) {
                    MenuMode.Custom,
                    MenuMode.AiExpert,
                    MenuMode.Quit,
                    MenuMode.Forrumen,
                    MenuMode.ImageUnderstanding -> {
                        showMenuAction(false)
                        activeCandidateIndex = 0
                        return
                    }
                    else -> {}
                }
                // Each tab yields a branch name or null; null falls through to the default toolbar
                // below. Example: the BangRunse tab when canReturnIn refuses BangRunse gives null,
                // so the row shows the normal menu.
                when (InputSession.get().aiMenuTab()) {
                    AiMenuTab.Banghuifu -> {
                        showMenuAction(true)
                        "banghuifu"
                    }
                    AiMenuTab.BangRunse -> {
                        if (ReturnModes.canReturnIn(MenuMode.BangRunse, ReturnModes.currentSnapshot())) {
                            showMenuAction(false)
                            "bangrunse"
                        } else null
                    }
                    AiMenuTab.Huashu -> {
                        if (ReturnModes.canReturnIn(MenuMode.Huashu, ReturnModes.currentSnapshot())) {
                            showMenuAction(false)
                            "huashu"
                        } else null
                    }
                    AiMenuTab.Miaoyu -> {
                        showMenuAction(false)
                        "miaoyu"
                    }
                    AiMenuTab.Vip -> {
                        showAiToolMenu()
                        "vip"
                    }
                    AiMenuTab.Search -> {
                        showMenuAction(false)
                        "search"
                    }
                    AiMenuTab.AiExpert -> {
                        showMenuAction(false)
                        "aiExpert"
                    }
                    else -> null
                }?.let { resolvedBranch -> "aiMenu:$resolvedBranch" } ?: run {
                    val submitStartNs = TraceLog.uptimeMillis()
                    // Clears the candidate list so no stale candidates remain in the hidden panel.
                    mCandidatesAdapter.submitList(emptyList())
                    TraceLog.logElapsed(
                        "CandidatesBar.showCandidates.submitEmpty",
                        submitStartNs,
                        "",
                        0L
                    )
                    // Resets the arrow to level 0, the expand state.
                    mRightArrowBtn.drawable.setLevel(0)
                    switchPanel(mCandidatesMenuContainer)
                    // mapNotNull drops modes that have no entry in menuItems; the list is reversed
                    // before it reaches the adapter, as in showMenuAction.
                    mCandidatesMenuAdapter.setItems(
                        getDisplayedMenuItems().asReversed().mapNotNull { KeyboardMenuItems.menuItems[it] }
                    )
                    mCandidatesMenuAdapter.refresh()
                    refreshClipboardPreview()
                    "menu"
                }
            }
            else -> {
                val submitStartNs = TraceLog.uptimeMillis()
                mCandidatesAdapter.submitList(CandidateManager.getCandidates())
                TraceLog.logElapsed(
                    "CandidatesBar.showCandidates.submitCandidates",
                    submitStartNs,
                    "cand=${CandidateManager.candidateCount()}",
                    0L
                )
                // Scrolls only when the active position is within the list; for example 5
                // candidates with active position 5 skip the scroll.
                if (CandidateManager.candidateCount() > CandidateManager.activePosition()) {
                    mRVCandidates.layoutManager?.scrollToPosition(CandidateManager.activePosition())
                }
                switchPanel(mCandidatesDataContainer)
                // Level 2 for associated candidates selects the clear action; otherwise 1 in a
                // SymbolsPanel state selects collapse and 0 selects expand, matching the arrow's
                // click handler.
                mRightArrowBtn.drawable.setLevel(
                    if (!CandidateManager.isAssociate()) {
                        if (InputSession.get().imeState() is SymbolsPanel) 1 else 0
                    } else 2
                )
                "candidates"
            }
        }

        // Every branch that reaches here resets the highlight to the first candidate.
        activeCandidateIndex = 0
        mCandidatesAdapter.selectIndex(activeCandidateIndex)
        mCandidatesAdapter.refreshSelection()
        TraceLog.logElapsed(
            "CandidatesBar.showCandidates",
            branchStartNs,
            "branch=$branch leftAction=${leftAction.name} cand=${CandidateManager.candidateCount()} associate=${CandidateManager.isAssociate()}"
        )
    }

    fun updateCandidates() {
        // Reuses the panel when it exists and the row height is unchanged; the arrow and list are
        // detached so they can be added back below in the order the preferences ask for.
        if (::mCandidatesDataContainer.isInitialized && lastRowHeight == rowHeight) {
            (mRightArrowBtn.parent as ViewGroup).removeView(mRightArrowBtn)
            (mRVCandidates.parent as ViewGroup).removeView(mRVCandidates)
        } else {
            val candidatesContainer = LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                // Starts hidden; switchPanel shows it when candidates are rendered.
                visibility = GONE
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            }
            mCandidatesDataContainer = candidatesContainer

            mRightArrowBtn = ImageView(context).apply {
                isClickable = true
                isEnabled = true
                setPadding(paddingUnit, 0, paddingUnit, 0)
                setImageResource(R.drawable.sdk_level_list_candidates_display)
                // The arrow is square, sized by the bar height rather than rowHeight.
                val arrowWidth = KeyboardLayout.getInstance().candidatesBarHeight
                layoutParams = LinearLayout.LayoutParams(arrowWidth, LinearLayout.LayoutParams.MATCH_PARENT, 0f)
            }
            mRightArrowBtn.setOnClickListener { view ->
                val arrow = view as ImageView
                val level = arrow.drawable.level
                // 2：清空当前输入；0：展开更多候选；其他：收起更多候选
                if (level == 2) {
                    (mCvListener as InputViewCallbacks).inputView.resetToIdle(CommitReason.CANDIDATE_X)
                    // Keeps only bits 8 to 15 of the current mode value when switching; for
                    // example a mode of 0x1234 becomes 0x1200.
                    InputSession.get().switchInputMode(ImeModes.currentMode and 0xff00)
                } else {
                    val candidatesCallbacks = mCvListener as InputViewCallbacks
                    if (level == 0) {
                        candidatesCallbacks.inputView.switchSkbMenu(MenuMode.CandidatesMore, "")
                    } else {
                        InputSession.get().switchInputMode(ImeModes.currentMode and 0xff00)
                        (InputSession.get().imeState() as? SymbolsPanel)?.refresh()
                    }
                    // Toggles between 0 and 1: level 0 opens more candidates and becomes 1, level
                    // 1 collapses them and becomes 0.
                    arrow.drawable.setLevel(1 - level)
                }
            }

            mRVCandidates = RecyclerView(context).apply {
                itemAnimator = null
                layoutManager = CustomLinearLayoutManager(context, false)
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            }

            mCandidatesAdapter = CandidateListAdapter(context)

            // Clears any pending action before selection; the analytics call requires a non-null
            // imeState.
            mCandidatesAdapter.onItemClickListener = OnItemClickListener { _, _, position ->
                val candidatesCallbacks = mCvListener as InputViewCallbacks
                DpUtils.setPendingAction(null)
                Analytics.onCandidateChosen(InputSession.get().imeState()!!)
                candidatesCallbacks.inputView.selectCandidate(position)
            }

            mRVCandidates.adapter = mCandidatesAdapter

            // The listener is attached once per build; reusing the container does not add another.
            mRVCandidates.addOnScrollListener(CandidateScrollListener())

            addView(mCandidatesDataContainer)
            // Recorded only here, so initMenuViews keeps seeing a mismatch until this method has
            // rebuilt the candidates panel.
            lastRowHeight = rowHeight
        }

        val customArrowPosition = AppPrefs.instance!!.candidatePrefs.customArrowPosition.getValue()
        val arrowPosition = AppPrefs.instance!!.candidatePrefs.arrowPosition.getValue()
        // The arrow goes first only when custom placement is on and the side is LEFT; every other
        // combination puts it after the list.
        if (customArrowPosition && arrowPosition == HorizontalSide.LEFT) {
            mCandidatesDataContainer.addView(mRightArrowBtn)
            mCandidatesDataContainer.addView(mRVCandidates)
        } else {
            mCandidatesDataContainer.addView(mRVCandidates)
            mCandidatesDataContainer.addView(mRightArrowBtn)
        }
    }

    /**
     * One below the stored index, floored at 0; for example 3 gives 2 and 0 gives 0.
     */
    fun getActiveCandNo(): Int {
        val prev = activeCandidateIndex
        return if (prev > 0) prev - 1 else 0
    }

    fun refreshClipboardPreview() {
        // Both the preparing state and missing views or listener make this a no-op, since the
        // preview cannot be built or would be hidden anyway.
        if (preparing) return
        if (!::mClipboardPreviewContainer.isInitialized || !::mCvListener.isInitialized) return

        val state = InputSession.get().imeState()
        val menuMode = InputSession.get().menuMode()
        // Clipboard content is offered only in the same idle state that gives the SETTINGS left
        // action and only when there are no candidates; everywhere else the text is null.
        val clipboardText: String? =
            if (menuMode == null && (state == null || state is BaseImeController) && CandidateManager.isEmpty()) {
                ClipboardHelper.pendingClipboardChange((mCvListener as InputViewCallbacks).inputView.isTextInputAllowed())?.content
            } else null
        mClipboardPreviewText.text = clipboardText ?: ""
        mClipboardPreviewAiReply.visibility = if (clipboardText.isNullOrEmpty()) GONE else VISIBLE
        // Whitespace-only text hides the strip; for example "  " leaves the AI button visible
        // inside a hidden container.
        setClipboardPreviewVisible(!(clipboardText == null || clipboardText.isBlank()))
    }

    fun refreshHostInitData() {
        if (!::mCandidatesMenuAdapter.isInitialized) return

        val loveValue = ImeSdkApplication.getInitData().getIntValue("love_value")
        val loveMenuAdapter = mCandidatesMenuAdapter
        // The adapter returns the row holding the value, or NO_POSITION when that row is not in
        // the list.
        val loveItemPosition = loveMenuAdapter.updateLoveValue(loveValue)
        val loveHolder = if (::mRVContainerMenu.isInitialized && loveItemPosition != RecyclerView.NO_POSITION) {
            // Only a holder currently attached to the list is found; an off-screen row gives null
            // and is left to the adapter's normal binding.
            mRVContainerMenu.findViewHolderForAdapterPosition(loveItemPosition) as? CandidateMenuViewHolder
        } else {
            null
        }
        loveHolder?.let { mCandidatesMenuAdapter.refreshLoveValue(it) }
        Log.d(
            "solraVexSDK-Qinmidu",
            "refreshHostInitData revision=${ImeSdkApplication.getInitDataRevision()} " +
                "value=$loveValue position=$loveItemPosition attached=${loveHolder != null}"
        )
    }

    /**
     * Re-reads icon, menu state and clipboard without changing which items are listed.
     */
    fun refreshMenu() {
        updateMenuSettingIcon()
        if (::mCandidatesMenuAdapter.isInitialized) {
            mCandidatesMenuAdapter.refresh()
        }
        refreshClipboardPreview()
    }

    fun showMenuList() = showMenuAction(false)

    /**
     * Renders the toolbar from getDisplayedMenuItems, filtered again against the current
     * return-mode snapshot; every remaining mode must have a menuItems entry or the lookup throws.
     */
    fun showMenuAction(withQinmidu: Boolean) {
        setClipboardPreviewVisible(false)
        switchPanel(mCandidatesMenuContainer)
        val displayedItems = getDisplayedMenuItems()
        val visibility = ReturnModes.currentSnapshot()
        val excludedItems = emptySet<MenuMode>()
        val menuItems = displayedItems
            .filter { mode -> ModeVisibility.isVisible(mode, visibility) }
            .filter { mode -> mode !in excludedItems }
        // Qinmidu is prepended before reversing, so it ends up last; for example [A, B] with
        // Qinmidu becomes [B, A, Qinmidu].
        val orderedItems = (if (withQinmidu) listOf(MenuMode.Qinmidu) + menuItems else menuItems).asReversed()
        mCandidatesMenuAdapter.setItems(orderedItems.map { KeyboardMenuItems.menuItems[it]!! })
        activeCandidateIndex = 0
        // Resets the candidate adapter's highlight as well, even though the candidates panel is
        // hidden.
        mCandidatesAdapter.activeIndex = activeCandidateIndex
        mCandidatesAdapter.notifyDataSetChanged()
        mCandidatesMenuAdapter.refresh()
    }

    fun onMenuItemClick(mode: MenuMode, view: View) {
        if (mode == MenuMode.ClearClipBoard) {
            // Clearing history asks for confirmation through a popup; only the clear item triggers
            // the wipe and reloads a visible clipboard panel.
            PopupMenu(context, view).apply {
                menuInflater.inflate(R.menu.clear_clipboard, menu)
                setOnMenuItemClickListener { item ->
                    if (item.itemId == R.id.clear) {
                        val eh = mCvListener as InputViewCallbacks
                        eh.clearClipboardHistory()
                        (InputSession.get().imeState() as? ClipboardPhrasePanel)?.reloadItems()
                    }
                    false
                }
                show()
            }
        } else {
            val eh = mCvListener as InputViewCallbacks
            // Every other mode is forwarded unchanged to the input view's menu switch.
            eh.inputView.switchSkbMenu(mode, "")
        }
    }

    fun applyWidthOverride(width: Int?) {
        // Widths below 1 are raised to 1; for example 0 or -5 become 1, and null removes the
        // override.
        val coercedWidth = width?.coerceAtLeast(1)
        // Unchanged values return early so no background or layout work is repeated.
        if (widthOverride == coercedWidth) return
        widthOverride = coercedWidth
        // With an override the bar paints its own theme background; without one the background is
        // removed.
        background = if (coercedWidth != null) {
            ColorDrawable(ThemeManager.getCurrentTheme().getBarBackgroundColor())
        } else null
        // onMeasure reads widthOverride, so a new layout pass is what applies it.
        requestLayout()
    }

    fun applyClipboardPreviewTheme() {
        if (!::mClipboardPreviewContainer.isInitialized) return
        val theme = ThemeManager.getCurrentTheme()
        mClipboardPreviewContainer.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // Corner radius is 6 dp truncated to whole pixels; for example density 2.75 gives
            // 16.5, stored as 16.
            cornerRadius = (6 * context.resources.displayMetrics.density).toInt().toFloat()
            setColor(theme.getPreviewBackgroundColor())
        }
        // Alpha 145 of 255 draws the label at about 57 percent opacity of the key text color.
        mClipboardPreviewLabel.setTextColor(ColorUtils.setAlphaComponent(theme.getKeyTextColor(), 145))
        mClipboardPreviewText.setTextColor(theme.getKeyTextColor())
        mClipboardPreviewAiReply.setTextColor(theme.getAccentColor())
        // The ripple uses the accent color at alpha 48 of 255 over a rounded button-colored shape;
        // null means no separate mask.
        mClipboardPreviewAiReply.background = RippleDrawable(
            ColorStateList.valueOf(ColorUtils.setAlphaComponent(theme.getAccentColor(), 48)),
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = (5 * context.resources.displayMetrics.density).toInt().toFloat()
                setColor(theme.getButtonBackgroundColor())
            },
            null
        )
        mClipboardPreviewClose.drawable?.setTint(ColorUtils.setAlphaComponent(theme.getKeyTextColor(), 180))
    }

    fun setSelectionActionAvailable(available: Boolean) {
        // Re-renders only on an actual change, and only when the row is showing the empty-input
        // menu.
        if (selectionActionAvailable == available) return
        selectionActionAvailable = available
        if (CandidateManager.isEmpty() && InputSession.get().menuMode() == null) {
            showMenuPanelInternal()
        }
    }

    fun setTransientMenuSelection(mode: MenuMode) {
        if (::mCandidatesMenuAdapter.isInitialized) {
            // Highlights a menu item until clearMenuMode clears it; ignored before the menu
            // adapter exists.
            mCandidatesMenuAdapter.setTransientSelection(mode)
        }
    }

    fun showMiscPanel() = showMenuAction(false)

    fun showSettingsPanel() = showMenuAction(false)

    fun showTransientPanel() = showMenuAction(false)

    fun showSearchPanel() = showMenuAction(false)

    fun showDefaultMenu() = showMenuAction(false)

    fun resetMenuPanel() = showMenuAction(false)

    fun restoreMenuPanel() = showMenuAction(false)

    /** The emoji panel opened: the row shows the toolbar, whose 表情 and 颜文字 entries switch it. */
    fun showVoicePanel() = showMenuAction(false)

    /** A layout switch: the row shows the candidates or the toolbar again. */
    fun refresh() = showMenuPanelInternal()

    fun finishPreparation() {
        // Restores the views showPreparing hid, except the clipboard preview and voice toolbar,
        // which the next render decides.
        if (!preparing) return
        preparing = false
        mPreparationText.visibility = GONE
        mPreparationText.setOnClickListener(null)
        mIvMenuSetting.visibility = VISIBLE
        // The flower picker comes back only when a typeface other than Disabled is selected.
        mLlContainer.visibility = if (FlowerTypefaceSettings.current != FlowerTypeface.Disabled) VISIBLE else GONE
        mRVContainerMenu.visibility = VISIBLE
    }

    fun showPreparing(percent: Int, message: String, failed: Boolean, onRetry: () -> Unit) {
        // Requires initMenuViews to have run; before that the call is dropped and preparing stays
        // unchanged.
        if (!::mPreparationText.isInitialized) return
        preparing = true
        switchPanel(mCandidatesMenuContainer)
        mIvMenuSetting.visibility = GONE
        mLlContainer.visibility = GONE
        mRVContainerMenu.visibility = GONE
        mClipboardPreviewContainer.visibility = GONE
        voiceToolbar.visibility = GONE
        mPreparationText.visibility = VISIBLE
        // Failure wins; otherwise a percent of 1 to 99 shows progress, a blank message shows the
        // generic text and any other message is shown as given. Example: percent 100 with a blank
        // message shows the generic text.
        mPreparationText.text = when {
            failed -> "准备失败，点击重试"
            percent in 1..99 -> "正在准备输入法  $percent%"
            message.isBlank() -> "正在准备输入法"
            else -> message
        }
        mPreparationText.isClickable = failed
        // The text is tappable only on failure; the retry callback is dropped again when progress
        // resumes or finishPreparation runs.
        mPreparationText.setOnClickListener(if (failed) View.OnClickListener { onRetry() } else null)
        mPreparationText.setTextColor(ThemeManager.getCurrentTheme().getKeyTextColor())
    }

    fun showAiExpertComposerMenu() {
        setClipboardPreviewVisible(false)
        switchPanel(mCandidatesMenuContainer)
        // A fixed three-item list, not filtered by visibility and not reversed.
        val composerItems = listOf(MenuMode.SwitchKeyboard, MenuMode.Emojicon, MenuMode.TextEdit)
        mCandidatesMenuAdapter.setItems(composerItems.map { KeyboardMenuItems.menuItems[it]!! })
        activeCandidateIndex = 0
        mCandidatesAdapter.activeIndex = activeCandidateIndex
        mCandidatesAdapter.notifyDataSetChanged()
        mCandidatesMenuAdapter.refresh()
    }

    fun showAiToolMenu() {
        setClipboardPreviewVisible(false)
        switchPanel(mCandidatesMenuContainer)
        val snapshot = ReturnModes.currentSnapshot()
        // A fixed order filtered by what the snapshot allows; unlike showMenuAction the list is
        // not reversed before setItems.
        val aiItems = listOf(
            MenuMode.Miaoyu,
            MenuMode.Huashu,
            MenuMode.BangRunse,
            MenuMode.Banghuifu,
            MenuMode.Vip
        ).filter { mode -> ReturnModes.canReturnIn(mode, snapshot) }
        mCandidatesMenuAdapter.setItems(aiItems.map { KeyboardMenuItems.menuItems[it]!! })
        activeCandidateIndex = 0
        mCandidatesAdapter.activeIndex = activeCandidateIndex
        mCandidatesAdapter.notifyDataSetChanged()
        mCandidatesMenuAdapter.refresh()
    }

    fun setAiExpertComposerMode(enabled: Boolean) {
        // Setting the same value again still re-shows the composer menu when it is on and no
        // candidates exist, so repeated calls can refresh it.
        if (aiExpertComposerMode == enabled) {
            if (enabled && CandidateManager.isEmpty()) {
                showAiExpertComposerMenu()
            }
            return
        }
        aiExpertComposerMode = enabled
        // While preparing only the flag is stored; the next render after preparation applies it.
        if (!preparing) {
            showMenuPanelInternal()
        }
    }

    fun getDisplayedMenuItems(): List<MenuMode> {
        val defaultSet = CandidateDefaults.defaultVisibleMenuItems.toSet()
        val returnModes = ReturnModes.currentSnapshot()
        // Only modes that are both in availableItems and visible under the snapshot are kept.
        val baseVisibleSet = availableItems.filter { mode ->
            ModeVisibility.isVisible(mode, returnModes)
        }.toSet()
        // Default modes keep their default order and come first, followed by extra modes in
        // availableItems order. Example: defaults [A, B, C] and available [C, X, A], all visible,
        // give [A, C, X].
        val itemList = CandidateDefaults.defaultVisibleMenuItems.filter { baseVisibleSet.contains(it) } +
            availableItems.filter { it !in defaultSet && baseVisibleSet.contains(it) }
        val displayed = itemList.asReversed().asReversed().toMutableList()
        if (festivalReminderEnabled) {
            // FestivalReminder is placed right after AiExpert when present; for example [A,
            // AiExpert, B] becomes [A, AiExpert, FestivalReminder, B].
            val anchorIndex = displayed.indexOf(MenuMode.AiExpert)
            if (anchorIndex >= 0) {
                displayed.add(anchorIndex + 1, MenuMode.FestivalReminder)
            } else {
                displayed.add(MenuMode.FestivalReminder)
            }
        }
        // Prepended at index 0 unless already present, so it is never listed twice.
        if (selectionActionAvailable && MenuMode.SelectionActions !in displayed) {
            displayed.add(0, MenuMode.SelectionActions)
        }
        return displayed
    }

    fun showVoiceToolbar() {
        // The setting icon and close arrow stay visible; the flower picker, menu list and
        // clipboard strip make room for the voice toolbar.
        switchPanel(mCandidatesMenuContainer)
        mLlContainer.visibility = GONE
        mRVContainerMenu.visibility = GONE
        mClipboardPreviewContainer.visibility = GONE
        voiceToolbar.visibility = VISIBLE
    }

    fun showBasicMenu() = showMenuAction(true)

    fun loadToolbarSnapshot(attempt: Int) {
        // Only a fresh call is blocked while loading; retries, which pass attempt above 0, pass
        // this check.
        if (snapshotLoading && attempt == 0) return
        snapshotLoading = true
        ThreadPoolUtils.execute {
            // Both reads run on the pool thread; any exception is logged and treated like an empty
            // toolbar.
            val result = runCatching {
                Pair(
                    ToolbarDatabase.getInstance().toolbarDao().getAll().mapNotNull { item -> MenuMode.fromName(item.modeName) },
                    ReminderRepository.loadUnseenReminders().isNotEmpty()
                )
            }
            result.exceptionOrNull()?.let { error ->
                Log.w("solraVexSDK-Menu", "load toolbar snapshot failed attempt=$attempt", error)
            }
            val pair = result.getOrNull() ?: Pair(emptyList<MenuMode>(), false)
            // 数据库尚未就绪时按递增间隔重试
            if (pair.first.isEmpty() && attempt < 4) {
                ThreadPoolUtils.schedule(
                    { loadToolbarSnapshot(attempt + 1) },
                    (attempt + 1) * 200L,
                    TimeUnit.MILLISECONDS
                )
                return@execute
            }
            // After the last retry an empty result keeps the previous items; only the loading flag
            // is cleared on the UI thread.
            if (pair.first.isEmpty()) {
                post { snapshotLoading = false }
                return@execute
            }
            // Results are applied on the UI thread, and the row is re-rendered only when not
            // preparing and there are no candidates to display.
            post {
                availableItems = pair.first
                festivalReminderEnabled = pair.second
                snapshotLoading = false
                if (!preparing && CandidateManager.isEmpty()) {
                    showMenuPanelInternal()
                }
            }
        }
    }
}
