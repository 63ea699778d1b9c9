/*
 * Builds a panel that pairs a HandWritingView keyboard with a vertical list of side symbols,
 * ending in a settings button. Symbols start as a built-in list of eight punctuation marks and are
 * replaced by database rows once a background load returns a non-empty result. The keyboard view
 * is created on the first notifyHeightChanged, which loads keyboard 12288 and then lays out the
 * list. The list is positioned with margins computed from the keyboard's key with code -12.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.NavDeepLinkBuilder
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.ThemeManager
import com.solravex.imemodule.database.DataBaseKT
import com.solravex.imemodule.libs.recyclerview.SwipeRecyclerView
import com.solravex.imemodule.ui.activity.SettingsActivity
import splitties.dimensions.dip
import splitties.views.dsl.constraintlayout.lParams

class SymbolPanel(context: Context?, inputView: InputView, viewportMetrics: ViewportMetrics? = null) :
    BaseImeController(context, inputView, viewportMetrics) {
    /**
     * Written only on the view's thread. Both the click listener and the adapter set in
     * rebuildLayout read it, so they agree after each rebuild.
     */
    private var symbols: List<SideSymbol> = SYMBOLS
    private val recyclerView: SwipeRecyclerView = View.inflate(this.context, R.layout.sdk_view_rv_prefix, null) as SwipeRecyclerView

    /**
     * Footer of the symbol list holding one settings icon. Tapping it deep-links into
     * SettingsActivity at sidebarSymbolFragment with the argument type=0.
     */
    private val settingsContainer = LinearLayout(context).apply {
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
        addView(ImageView(context).apply {
            val padding = dip(5)
            setPadding(padding, padding, padding, padding)
            setImageResource(R.drawable.ic_menu_setting)
            drawable.setTint(ThemeManager.currentTheme().iconColor())
            setOnClickListener { _ ->
                val args = Bundle().apply { putInt("type", 0) }
                val navDestination = R.id.sidebarSymbolFragment
                NavDeepLinkBuilder(context!!).setComponentName(SettingsActivity::class.java)
                    .setGraph(R.navigation.settings_nav).setDestination(navDestination).setArguments(args)
                    .createTaskStackBuilder().editIntentAt(0)?.run {
                        // Opens settings as a new task that is kept out of the recents list.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                        context.startActivity(this)
                    }
            }

        })
    }

    init {
        // The load may finish before or after the keyboard view exists. Its callback rebuilds the
        // list only in the second case; otherwise notifyHeightChanged picks up the new symbols.
        loadSymbolsAsync()
    }

    companion object {
        val SYMBOLS = listOf("，", "。", "？", "！", "……", "：", "；", ".")
            .map { SideSymbol(it, it, "pinyin") }
    }

    override fun notifyHeightChanged() {
        // Creates the HandWritingView once and routes its key events to the InputView; later calls
        // only reload the keyboard and redo the layout.
        if (keyboardView == null) {
            keyboardView = HandWritingView(context, viewportMetrics).also {
                addView(
                    it,
                    ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                )
                it.setResponseKeyEvent(inputView)
            }
        }
        keyboardView!!.softKeyboard = KeyboardProvider.instance.getKeyboard(12288, viewportMetrics)
        rebuildLayout()

        // 渲染所有按键
        keyboardView!!.invalidate()
    }

    private fun loadSymbolsAsync() {
        AiExecutors.executor.run {
            ThreadPoolUtils.execute {
                // A database error falls back to an empty list, which returns early and leaves the
                // built-in symbols in place.
                val loaded = runCatching {
                    DataBaseKT.instance.getDao4().loadAll()
                }.getOrDefault(emptyList())
                if (loaded.isEmpty()) return@execute
                // post moves the swap onto the view's thread, so it cannot overlap with
                // rebuildLayout reading symbols.
                post {
                    symbols = loaded
                    if (keyboardView != null) {
                        rebuildLayout()
                    }
                }
            }
        }
    }

    private fun rebuildLayout() {
        recyclerView.layoutManager = LinearLayoutManager(
            context, RecyclerView.VERTICAL, false
        )
        // Detaches the list from any previous parent first, because addView throws if the view
        // already has one; this lets rebuildLayout run more than once.
        if (recyclerView.parent != null) {
            (recyclerView.parent as ViewGroup).removeView(recyclerView)
        }
        // Adds the settings footer only on the first rebuild.
        if (recyclerView.footerCount <= 0) {
            recyclerView.addFooterView(settingsContainer)
        }
        val softKeyboard = keyboardView?.softKeyboard
        // Throws if the keyboard has no key with code -12. The list width is spanY − spanX of that
        // key, so spanY 300 and spanX 120 give 180 px. The top margin is gridRow plus the keyboard
        // height. The bottom margin is the safe height (or the toolbar height when viewportMetrics
        // is null) minus gridColumn, plus the keyboard height.
        val pivotKey = softKeyboard?.findKeyByCode(-12)!!
        addView(recyclerView, lParams(pivotKey.spanY - pivotKey.spanX, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            endToEnd = 0
            marginEnd = 0
            setMargins(
                softKeyboard.width,
                pivotKey.gridRow + softKeyboard.height,
                softKeyboard.width,
                (viewportMetrics?.safeHeightPx ?: KeyboardLayout.instance.toolbarHeight) - pivotKey.gridColumn + softKeyboard.height
            )
        })
        // The adapter is cleared, the click listener is replaced, and then a fresh adapter over
        // the symbol keys is set. A click looks up symbolValue at the same position, so keys and
        // values stay aligned by index.
        recyclerView.setAdapter(
            null
        )
        recyclerView.setOnItemClickListener { _, position ->
            val result = KeyItem(symbols.map { it.symbolValue }[position])
            inputView.applyKey(result)
        }
        recyclerView.setAdapter(
            SymbolListAdapter(
                context, symbols.map { it.symbolKey }.toTypedArray()
            )
        )
    }

    fun resetHandwriting() {
        // Does nothing unless the keyboard view is a HandWritingView.
        val hw = keyboardView as? HandWritingView
        if (hw != null) {
            // The stroke counter is incremented and the pending clearRunnable removed. Then the
            // drawing flags, pointer id, stroke end time and point list are reset before the
            // view's own reset runs.
            hw.strokeId++
            val rh = hw.handler
            rh?.removeCallbacks(hw.clearRunnable)

            hw.isDrawing = false
            hw.passThrough = false
            hw.activePointerId2 = -1
            hw.strokeEndTime = 0
            hw.points.clear()
            hw.reset()
        }
    }
}
