/*
 * A symbol panel that sits in the keyboard area. A flex-wrapped grid shows CandidateManager's
 * candidates, with an optional left column of prefixes and a floating delete key. The column lists
 * the kernel's prefixes when there are any. Otherwise it lists side symbols loaded from the
 * database, with a settings button as its footer. refresh() rebuilds the grid and column from the
 * current candidates and input mode. When the candidates run out, the panel switches back to the
 * keyboard.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.NavDeepLinkBuilder
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.JustifyContent
import com.luck.inputcore.core.Kernel
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.ThemeManager
import com.solravex.imemodule.libs.recyclerview.SwipeRecyclerView
import com.solravex.imemodule.manager.layout.CustomFlexboxLayoutManager
import com.solravex.imemodule.ui.activity.SettingsActivity
import splitties.dimensions.dip
import splitties.views.dsl.constraintlayout.lParams

class SymbolsPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView, 0) {

    /**
     * Left column of prefixes or side symbols. It is inflated from a layout, is GONE until
     * refresh() shows it, and is 18% of the keyboard width.
     */
    val swipeList : SwipeRecyclerView = View.inflate(this.context, R.layout.sdk_view_rv_prefix, null) as SwipeRecyclerView
    /**
     * Holds the settings button. It is attached only as the footer of swipeList while there are no
     * kernel prefixes.
     */
    val container = LinearLayout(context).apply {

        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            val margin = dip(20)
            leftMargin = margin
            topMargin = margin
            rightMargin = margin
            bottomMargin = margin
        }
        gravity = Gravity.CENTER
    }

    private lateinit var mRVSymbolsView: RecyclerView

    private lateinit var mCandidatesAdapter: CandidateAdapter

    /**
     * Each read of this getter builds a new view with new listeners, so it is read only once, in
     * initViews.
     */
    private val ivDelete: ImageView
        get() = ImageView(context).apply {
            setImageResource(R.drawable.sdk_skb_key_delete_icon)
            val padding = dpToPx(10)
            setPadding(padding, padding, padding, padding)
            if (ThemeManager.instance.showKeyBackground.get()) {
                val theme = ThemeManager.currentTheme()
                val cornerRadius = ThemeManager.instance.keyCornerRadius.get()
                background = theme.keyBackgroundColor().let { color ->
                    GradientDrawable().apply {
                        setColor(color)
                        shape = GradientDrawable.RECTANGLE
                        this.cornerRadius = cornerRadius.toFloat()
                    }
                }
            }

            // 设置可点击状态
            isClickable = true
            isEnabled = true

            // The delete key answers raw touches: it plays sound and vibration on press and sends
            // the key on release.
            setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        KeyFeedback.playSound(FeedbackStyle.Delete)
                        KeyFeedback.playHaptic(this@SymbolsPanel)
                    }
                    MotionEvent.ACTION_UP -> {
                        // 发送删除键
                        inputView.applyKey(KeyItem(67, null, 6))

                        // 更新候选词
                        if (CandidateManager.isEmpty()) {
                            // Masking with 0xFF00 keeps only the high byte of the last schema
                            // mode, for example 0x2105 becomes 0x2100, before switching back.
                            KeyboardManager.getInstance().switchInputType(ImeModes.lastSchemaMode and 0xFF00)
                            (KeyboardManager.getInstance().currentKeyboard as? PrefixHost)?.updateSymbolListView()
                        }
                    }
                }
                // Returning true consumes every touch event, so no click listener on this view
                // runs.
                true
            }

            // lParams comes from the panel, so the key is pinned bottom-right, with margins equal
            // to its own padding.
            layoutParams = this@SymbolsPanel.lParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                bottomMargin = padding
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                rightMargin = padding
            }
        }

    companion object {
        /**
         * Opens the settings screen on the symbol sidebar page, with the argument type set to 0.
         */
        fun openSettings(context: Context, view: View) {
            val args = Bundle().apply {
                putInt("type", 0)
            }
            val pendingIntent = NavDeepLinkBuilder(context)
                .setComponentName(SettingsActivity::class.java)
                .setGraph(R.navigation.settings_nav)
                .setDestination(R.id.sidebarSymbolFragment)
                .setArguments(args)
                .createTaskStackBuilder()
                .editIntentAt(0)
            if (pendingIntent != null) {
                pendingIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                )
                context.startActivity(pendingIntent)
            }
        }
    }

    /**
     * Kotlin runs initializers in source order, so this block runs before candidates below is
     * assigned, and nothing called here may read it.
     */
    init {
        initViews(context)

        // The settings button is built once and parked in container until loadPrefixes attaches
        // it.
        ImageView(context).apply {
            val padding = dip(5)
            setPadding(padding, padding, padding, padding)
            setImageResource(R.drawable.ic_menu_setting)
            setOnClickListener { openSettings(context, it) }
        }.let(container::addView)
    }

    /**
     * Read from the database once, on construction. Its order is the index order that
     * onPrefixItemClick relies on.
     */
    val candidates: ArrayList<SideSymbol> = DatabaseHolder.getDatabase().symbolDao().loadSideSymbols()

    fun refresh() {
        // When candidates are hidden (a pick committed them), child views are removed, the prefix
        // list hidden and the keyboard shown again; the adapter is left as it was.
        if (CandidateManager.isEmpty()) {
            mRVSymbolsView.removeAllViews()
            swipeList.visibility = View.GONE
            KeyboardManager.getInstance().switchInputType(ImeModes.lastSchemaMode and 0xFF00)
            return
        }
        // The adapter is created lazily on the first refresh that has candidates, and then reused.
        if (!this::mCandidatesAdapter.isInitialized) {
            mCandidatesAdapter = CandidateAdapter(context).apply {
                itemClickListener = OnItemClickListener { _, v, i -> onCandidateClick(v, i) }
            }
            mRVSymbolsView.adapter = mCandidatesAdapter

        }
        // A snapshot copy, so later changes in CandidateManager show only on the next refresh.
        mCandidatesAdapter.candidates = CandidateManager.getCandidates().toList()
        mCandidatesAdapter.notifyDataSetChanged()
        // Scrolling only happens when selectedIndex is below the count. With 5 candidates, index 5
        // or more is skipped.
        if (CandidateManager.getCandidateCount() > CandidateManager.selectedIndex) {
            mRVSymbolsView.scrollToPosition(CandidateManager.selectedIndex)
        }
        if (ImeModes.isPinyinMode()) {
            // The column shows only when the high byte of the mode is 8192 or 4096. For any other
            // mode it is hidden.
            when (ImeModes.currentMode and 0xFF00) {
                8192,
                4096,
                    -> {
                    swipeList.visibility = View.VISIBLE
                    loadPrefixes()
                }

                else -> swipeList.visibility = View.GONE
            }
        } else {
            swipeList.visibility = View.GONE
        }
    }

    /**
     * Chooses the column's data. Kernel prefixes win when present, with no footer. Otherwise it
     * uses the side symbol keys and adds the settings footer.
     */
    private fun loadPrefixes() {
        val keys = Kernel.prefixs
        val hasPrefix = keys.isNotEmpty()
        val values = if (hasPrefix) {
            keys
        } else {
            candidates.map(SideSymbol::symbolKey).toTypedArray().also {
                // The footerCount check keeps the container from being added twice over repeated
                // refreshes.
                if (swipeList.footerCount <= 0) {
                    swipeList.addFooterView(container)
                }
            }
        }
        // 已有前缀时移除容器
        if (hasPrefix && swipeList.footerCount > 0) {
            swipeList.removeFooterView(container)
        }

        // The adapter is detached first, so the click listener below is set while no adapter is
        // attached. Keep this order.
        swipeList.adapter = null

// 设置新适配器
        swipeList.setOnItemClickListener { v: View, i: Int ->
            onPrefixItemClick(isHasPrefix = hasPrefix, v = v, i = i)
        }
        swipeList.adapter = SymbolListAdapter(context, values)

    }

    private fun initViews(context: Context) {
        // 初始化候选词列表
        mRVSymbolsView = RecyclerView(context).apply {
            setHasFixedSize(true)
            itemAnimator = null
        }

        // 初始化前缀列表
        swipeList.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }


        // 设置前缀列表参数
        val margin = (KeyboardLayout.instance.toolbarHeight * 0.01).toInt()
        addView(swipeList, lParams(
            (KeyboardLayout.instance.keyboardWidth * 0.18).toInt(),
            ConstraintLayout.LayoutParams.MATCH_PARENT
        ).apply {
            setMargins(0, margin, 0, margin)
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            leftMargin = 0
        })

        swipeList.visibility = View.GONE

        // 设置候选词列表参数
        addView(mRVSymbolsView, lParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        ).apply {
            // The grid runs from the column's end to the parent's end. When the column is GONE,
            // ConstraintLayout collapses it, so the grid spans the full width.
            startToEnd = swipeList.id
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            marginEnd = 0
        })

        // It is added after both lists, so it is drawn above them.
        addView(ivDelete)

        // 设置FlexBox布局
        val flexboxLayoutManager = CustomFlexboxLayoutManager(context).apply {
            flexDirection = FlexDirection.ROW

            // 设置换行
            flexWrap = FlexWrap.WRAP
            // Candidates fill rows left to right, wrap to new rows, and spread the spare space
            // around each item.
            justifyContent = JustifyContent.SPACE_AROUND
        }

        mRVSymbolsView.layoutManager = flexboxLayoutManager

        mRVSymbolsView.addOnScrollListener(CandidateScrollListener2())
    }

    private fun onCandidateClick(view: View, i: Int) {
        // reset() plays the standard key sound before the vibration and the selection.
        reset()
        KeyFeedback.playHaptic(this)
        inputView.selectCandidate(i)
    }

    private fun onPrefixItemClick(isHasPrefix: Boolean, v: View, i: Int) {
        if (isHasPrefix) {
            inputView.onIndex(i)
            return
        }
        // The index maps straight into candidates, since the column's keys were built from the
        // same list in the same order.
        val keyText = candidates.map(SideSymbol::symbolValue)[i]
        val keyItem = KeyItem(keyText, 2)
        setKeyboardKey(keyItem)
        KeyFeedback.playHaptic(this)
        inputView.applyKey(keyItem)
    }

}
