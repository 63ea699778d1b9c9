/*
 * Shows a grid of menu entries in a keyboard-height panel, backed by a RecyclerView built in init.
 * The grid is filled either by setupEntranceItems with the quick-switch keyboard options, or by
 * reloadFunItems with database rows filtered by visibility and customizability. Each installs its
 * own click handler, which maps the tapped position back to its source list. The column count is
 * the width divided by 100 dp, recomputed when viewport metrics change.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.data.theme.ThemeManager
import com.solravex.imemodule.database.DataBaseKT
import com.solravex.imemodule.manager.layout.CustomGridLayoutManager
import java.util.LinkedList

class FunctionPanel(context: Context, inputView: InputView) :
        KeyboardHeightView(context, inputView) {
    /**
     * Set only by reloadFunItems. setupEntranceItems puts its adapter straight on the RecyclerView
     * instead.
     */
    var adapter: MenuEntranceAdapter? = null
    /**
     * Holds the panel's RecyclerView, created in setupRecyclerView during init, which the later
     * non-null assertions depend on.
     */
    var buildAdapter: RecyclerView? = null
    /**
     * Backing list for the adapter built in reloadFunItems. It is cleared and refilled on each
     * reload and indexed by position on click.
     */
    val funItems = LinkedList<SkbMenuEntry>()

    init {
        setupRecyclerView(context)
    }

    fun setupEntranceItems() {
        // 获取当前键盘的所有选项
        val quickSwitchOptions = InputModeSwitcher.buildKeyboardOptions()

        // 获取当前键盘选项的显示名称和图标
        val menuEntries = LinkedList<SkbMenuEntry>()

        // One entry per option, in the same order, so a click position indexes quickSwitchOptions
        // directly.
        for (option in quickSwitchOptions) {
            menuEntries.add(
                SkbMenuEntry(
                    context.getString(option.titleRes),
                    option.iconRes,
                    option.menuMode
                )
            )
        }
        val themedAdapter = MenuEntranceAdapter(context, menuEntries)
        themedAdapter.clickListener = OnItemClickListener { adapter, view, position ->
            onOptionItemClick(this, quickSwitchOptions, adapter, view, position)
        }

        buildAdapter!!.adapter = themedAdapter
    }

    private fun onOptionItemClick(
            functionPanel: FunctionPanel,
            keyboardOptions: List<InputLayoutOption>,
            adapter: RecyclerView.Adapter<*>?,
            view: View?,
            position: Int
    ) {
        InputModeSwitcher.switchMode(functionPanel.inputView, keyboardOptions[position])
    }

    fun reloadFunItems() {
        funItems.clear()
        var queryDaoAll = DataBaseKT.getInstance().getDao5().getAll()
        for (table in queryDaoAll){
            // valueOf throws IllegalArgumentException when a row's name matches no MenuMode.
            val menuMode = MenuMode.valueOf(table.name)
            if (ModeVisibility.isVisible(menuMode)){
                // getValue throws if a visible mode has no entry in modeSettings.
                val settings = ModeVisibility.modeSettings.getValue(menuMode)
                if (settings.customizable){
                    // Modes with no entry in menuItems are skipped silently.
                    val skbMenuEntry = KeyboardMenuItems.menuItems[menuMode]
                    if (skbMenuEntry != null) {
                        funItems.add(skbMenuEntry)
                    }
                }
            }
        }
        val themedAdapter = MenuEntranceAdapter(context, funItems)
        themedAdapter.clickListener = OnItemClickListener { adapter, view, position ->
            onFunItemClick(this, adapter, view, position)
        }
        adapter = themedAdapter
        // The adapter wraps funItems, the same list onFunItemClick indexes by position.
        this.buildAdapter!!.setAdapter(adapter)
    }

    private fun onFunItemClick(
            functionPanel: FunctionPanel,
            adapter: RecyclerView.Adapter<*>?,
            view: View?,
            position: Int
    ) {
        functionPanel.inputView.switchSkbMenuMode(
            functionPanel.funItems[position].skbMenuMode, ""
        )
    }

    override fun updateViewportMetrics(metrics: ViewportMetrics?) {
        super.updateViewportMetrics(metrics)
        // Without metrics the width falls back to the keyboard width.
        val widthPx = metrics?.safeWidthPx ?: KeyboardLayout.getInstance().keyboardWidth
        val density = context.resources.displayMetrics.density
        // Integer division at 100 dp per column: 1080 px at density 3 gives 1080 / 300 = 3
        // columns, and narrow widths are raised to a minimum of 2.
        val columns = (widthPx / (100 * density).toInt()).coerceAtLeast(2)

        buildAdapter?.layoutManager = CustomGridLayoutManager(context, columns)
    }

    fun setupRecyclerView(context: Context) {
        ThemeManager.ensureLoaded()
        buildAdapter = RecyclerView(context)
        buildAdapter!!.setHasFixedSize(true)
        buildAdapter!!.itemAnimator = null
        val keyboardWidth = KeyboardLayout.getInstance().keyboardWidth
        val displayMetrics = this.context.resources.displayMetrics
        // Uses the same width-over-100dp formula as updateViewportMetrics, but from the keyboard
        // width and without the minimum of 2.
        val displayWidth = keyboardWidth / (100 * displayMetrics.density).toInt()

        val gridLayoutManager = CustomGridLayoutManager(context, displayWidth)
        buildAdapter!!.setLayoutManager(gridLayoutManager)
        val mLayoutParams =
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)

        buildAdapter!!.layoutParams = mLayoutParams
        addView(buildAdapter)
    }
}
