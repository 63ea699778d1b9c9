/*
 * Shows clipboard entries or quick phrases from the database in a keyboard-height panel, with
 * search, filter chips, multi-select actions and per-row swipe menus. reloadItems copies the mode,
 * query, filter and category, queries the DAOs on AiExecutors.executor, maps rows to ClipboardItem
 * and posts the result back to the view, where a request counter drops stale answers. The tap,
 * long-press, action-row and swipe handlers all share one set of selected item keys. After each
 * change, the adapter gets the list and set again and updateActionButtons recomputes the action
 * row. setPanelMode resets the selection, query, filter and category before reloading.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.ThemeManager
import com.solravex.imemodule.database.DataBaseKT
import com.solravex.imemodule.libs.recyclerview.SwipeMenuLayout
import com.solravex.imemodule.libs.recyclerview.SwipeRecyclerView
import java.util.concurrent.atomic.AtomicLong

/**
 * init only builds views and the action row, so the list stays empty until reloadItems or
 * setPanelMode is called.
 */
class ClipboardPhrasePanel(
    context: Context,
    inputView: InputView
) : KeyboardHeightView(context, inputView, 0) {

    /**
     * The phrase category filter, where null means no category limit. It is compared with each
     * phrase's category, with a blank category mapped to the default label. Clipboard chips always
     * set it back to null.
     */
    var category: String? = null
    /**
     * Starts as ClipBoard and changes only through setPanelMode, which also resets search, filter
     * and selection.
     */
    private var panelMode = MenuMode.ClipBoard
    val menuMode: MenuMode
        get() = panelMode
    /**
     * Always stored trimmed, for example "  abc " becomes "abc". A blank value selects the
     * unfiltered DAO lists instead of search.
     */
    private var searchQuery = ""

    /**
     * Trims the query and starts a reload at once; the label text updates only when that reload's
     * result is applied.
     */
    fun setSearchQuery(value: String) {
        searchQuery = value.trim()
        reloadItems()
    }

    /**
     * In ClipBoard mode every FilterType narrows by contentType or the keep flag. In Phrases mode
     * only PINNED narrows, and any other value behaves as ALL.
     */
    private var filter = FilterType.ALL
    private var items = emptyList<ClipboardItem>()
    /**
     * Keys of the selected items in insertion order. While non-empty, taps toggle selection
     * instead of inserting text. It is pruned after each reload to keys still in the list.
     */
    private val selectedKeys = linkedSetOf<String>()
    /**
     * Incremented by each reloadItems call; only the result whose id equals the latest value is
     * applied.
     */
    private val requestCounter = AtomicLong()
    /**
     * Created on the first applied reload result and reused after that.
     */
    private var adapter: ClipboardAdapter? = null

    private val rootLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }
    private val searchLabel = TextView(context)
    private val filterRow = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private val actionRow = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Hidden until at least one key is selected; updateActionButtons toggles it.
        visibility = View.GONE
    }
    private val recyclerView = SwipeRecyclerView(context)
    /**
     * Added to rootLayout only while the list is empty, taking the list's weighted space while the
     * list is GONE.
     */
    private val emptyView = TextView(context).apply {
        text = context.getString(R.string.clipboard_empty_ltip)
        gravity = Gravity.CENTER
    }

    init {
        buildLayout()
    }

    /**
     * Stacks the search label, a horizontally scrollable filter row, the action row and the list
     * vertically. Sizes are dp times density, so 38 dp at density 2.0 gives 76 px.
     */
    private fun buildLayout() {
        val density = context.resources.displayMetrics.density

        searchLabel.apply {
            gravity = Gravity.CENTER_VERTICAL
            textSize = 13f
            maxLines = 1
            setPadding((12 * density).toInt(), 0, (12 * density).toInt(), 0)
            // Opens search with the current query. resolveMenuMode derives the mode and type from
            // the query, and that mode picks which title is passed.
            setOnClickListener {
                val query = searchQuery
                val (searchMode, searchType) = InputView.resolveMenuMode(query)
                inputView.openSearch(
                    SearchRequest(searchMode, searchType),
                    if (searchMode == MenuMode.Phrases) "搜索快捷短语" else "搜索剪贴板",
                    query,
                    "输入关键词"
                )
            }
        }
        rootLayout.addView(
            searchLabel,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (38 * density).toInt()
            ).apply { setMargins((8 * density).toInt(), (5 * density).toInt(), (8 * density).toInt(), (3 * density).toInt()) }
        )

        rootLayout.addView(
            HorizontalScrollView(context).apply {
                isHorizontalScrollBarEnabled = false
                addView(filterRow)
            },
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (34 * density).toInt()
            )
        )
        rootLayout.addView(
            actionRow,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (40 * density).toInt()
            )
        )

        recyclerView.layoutManager = LinearLayoutManager(context)
        // With no item animator, the full-list refreshes after each selection toggle appear
        // without animation.
        recyclerView.itemAnimator = null
        // In selection mode a tap toggles the row's key. Otherwise a clipboard entry is marked
        // used with the current time and inserted. A phrase is looked up again by id and skipped
        // if it no longer exists.
        recyclerView.setOnItemClickListener { _, position ->
            items.getOrNull(position)?.let { item ->
                if (selectedKeys.isNotEmpty()) {
                    items.getOrNull(position)?.key?.let { key ->
                        if (!selectedKeys.add(key)) selectedKeys.remove(key)
                        // The adapter is given the list and the selection set again, then fully
                        // redrawn so selection highlights match.
                        adapter?.apply {
                            this.items = this@ClipboardPhrasePanel.items
                            this.selectedIds = selectedKeys
                            notifyDataSetChanged()
                        }
                        updateActionButtons()
                    }
                } else {
                    when (item.kind) {
                    ItemType.CLIPBOARD -> {
                        // Unlike reloads and deletes, these DAO calls run directly inside the
                        // click handler rather than on the executor.
                        DataBaseKT.instance.getDao1().markUsed(item.sourceId, System.currentTimeMillis())
                        inputView.insertText(item.content)
                    }
                    ItemType.PHRASE -> {
                        val phrase = DataBaseKT.instance.getDao3().findById(item.sourceId)
                        if (phrase != null) {
                            DataBaseKT.instance.getDao3().markUsed(phrase.id, System.currentTimeMillis())
                            inputView.fillPhrase(phrase)
                        }
                    }
                }
                }
            }
        }
        // A long press toggles selection in any state, which is how an empty selection becomes
        // non-empty and selection mode begins.
        recyclerView.setOnItemLongClickListener { _, position ->
            items.getOrNull(position)?.key?.let { key ->
                if (!selectedKeys.add(key)) selectedKeys.remove(key)
                adapter?.apply {
                    this.items = this@ClipboardPhrasePanel.items
                    this.selectedIds = selectedKeys
                    notifyDataSetChanged()
                }
                updateActionButtons()
            }
        }
        // createSwipeMenu fills the right-hand menu; its icon order defines the positions that
        // onSwipeMenuClick handles.
        recyclerView.setSwipeMenuCreator { leftMenu, rightMenu, position ->
            createSwipeMenu(leftMenu, rightMenu, position)
        }
        recyclerView.setOnItemMenuClickListener { menuPos, position ->
            onSwipeMenuClick(menuPos, position)
        }
        // Height 0 with weight 1 lets the list take whatever height the three rows above leave.
        rootLayout.addView(
            recyclerView,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f
            )
        )
        addView(
            rootLayout,
            ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        )

        // The theme is read once here, so these colors stay fixed, while filter chips read the
        // theme each time they are rebuilt. Buttons must exist before the loop below colors them.
        rebuildActionButtons()
        val theme = ThemeManager.current()
        setBackgroundColor(theme.backgroundColor)
        searchLabel.apply {
            setTextColor(theme.textColor)
            background = createRoundedBackground(theme.itemBackgroundColor)
        }
        emptyView.setTextColor(theme.textColor)
        actionRow.children.forEach { child ->
            val button = child as? TextView ?: return@forEach
            button.setTextColor(theme.onAccentColor)
            button.background = createRoundedBackground(theme.accentColor)
        }
    }

    /**
     * Child order matters because updateActionButtons enables translate at index 1 and AI reply at
     * index 2 by position. Reordering buttons here must be matched there.
     */
    private fun rebuildActionButtons() {
        actionRow.removeAllViews()
        actionRow.addView(createActionButton("合并粘贴") { copySelectedText() })
        actionRow.addView(createActionButton("翻译") {
            // singleOrNull acts only when exactly one selected item is in the list; with zero or
            // several, the tap does nothing.
            getSelectedItems().singleOrNull()?.content?.let(inputView::openTranslation)
        })
        actionRow.addView(createActionButton("AI帮回") {
            getSelectedItems().singleOrNull()?.content?.let(inputView::startAiReply)
        })
        actionRow.addView(createActionButton("删除") { deleteSelected() })
        // Cancel empties the selection and redraws, which hides the action row again.
        actionRow.addView(createActionButton("取消") {
            selectedKeys.clear()
            adapter?.apply {
                this.items = this@ClipboardPhrasePanel.items
                this.selectedIds = selectedKeys
                notifyDataSetChanged()
            }
            updateActionButtons()
        })
    }

    /**
     * Translate is enabled with exactly one selected item. AI reply also needs ClipBoard mode.
     * Counts come from getSelectedItems, so keys absent from the current list are not counted.
     */
    private fun updateActionButtons() {
        actionRow.visibility = if (selectedKeys.isEmpty()) View.GONE else View.VISIBLE
        val selectedItems = getSelectedItems()
        actionRow.getChildAt(1)?.isEnabled = selectedItems.size == 1
        actionRow.getChildAt(2)?.isEnabled = selectedItems.size == 1 && panelMode == MenuMode.ClipBoard
    }

    /**
     * Joins the selected contents in list order, not selection order, with newlines, so "a" and
     * "b" become "a\nb". Nothing is inserted when the join is empty, such as one item with empty
     * content.
     */
    private fun copySelectedText() {
        getSelectedItems()
            .joinToString("\n") { it.content }
            .takeIf { it.isNotEmpty() }
            ?.let { inputView.insertText(it) }
    }

    /**
     * Walks items rather than selectedKeys, so the result follows the displayed order and ignores
     * keys no longer listed.
     */
    private fun getSelectedItems(): ArrayList<ClipboardItem> {
        val selectedItems = arrayListOf<ClipboardItem>()
        items.forEach { item ->
            if (item.key in selectedKeys) {
                selectedItems.add(item)
            }
        }
        return selectedItems
    }

    /**
     * The selection is copied on the view thread before the worker runs. Each item is deleted
     * through the DAO for its kind, then the selection is cleared and the list reloaded on the
     * view thread. The selection stays visible until then.
     */
    private fun deleteSelected() {
        val selectedItems = getSelectedItems()
        AiExecutors.executor.execute {
            selectedItems.forEach { item ->
                when (item.kind) {
                    ItemType.CLIPBOARD -> DataBaseKT.instance.getDao1().deleteById(item.sourceId)
                    ItemType.PHRASE -> DataBaseKT.instance.getDao3().deleteById(item.sourceId)
                }
            }
            post {
                selectedKeys.clear()
                reloadItems()
            }
        }
    }

    fun reloadItems() {
        // State is copied before leaving the view thread so the worker uses one consistent set
        // even if fields change during the query.
        val requestId = requestCounter.incrementAndGet()
        val mode = panelMode
        val query = searchQuery
        val filterType = filter
        val categoryFilter = category
        AiExecutors.executor.execute {
            val database = DataBaseKT.instance
            // Clipboard rows come from allFavoritesDesc for a blank query, otherwise from search.
            // They are filtered by FilterType through contentType strings. Any type other than
            // link, number or mixed falls back to the text title.
            val baseItems = if (mode == MenuMode.ClipBoard) {
                val source = if (query.isBlank()) {
                    database.getDao1().allFavoritesDesc
                } else {
                    database.getDao1().search(query)
                }
                // Keys carry a kind prefix, such as "clipboard:7" against "phrase:7", so rows with
                // equal ids from the two tables never collide in selectedKeys.
                source.filter { item ->
                    when (filterType) {
                        FilterType.ALL -> true
                        FilterType.PINNED -> item.isKeep == 1
                        FilterType.TEXT -> item.contentType == "TEXT"
                        FilterType.LINK -> item.contentType == "LINK"
                        FilterType.NUMBER -> item.contentType == "NUMBER"
                        FilterType.MIXED -> item.contentType == "MIXED"
                    }
                }.map { item ->
                    ClipboardItem(
                        key = "clipboard:${item.id}",
                        sourceId = item.id,
                        kind = ItemType.CLIPBOARD,
                        content = item.content,
                        title = when (item.contentType) {
                            "LINK" -> "链接"
                            "NUMBER" -> "数字"
                            "MIXED" -> "混合内容"
                            else -> "文本"
                        },
                        metadata = if (item.isKeep == 1) "已置顶" else "",
                        pinned = item.isKeep == 1
                    )
                }
            } else {
                // Phrase rows keep only kept phrases under PINNED and match the category with
                // blank mapped to the default label. An empty title falls back to the first
                // content line, so "Hi\nthere" gives "Hi".
                val source = if (query.isBlank()) {
                    database.getDao3().all
                } else {
                    database.getDao3().search(query)
                }
                source.filter { phrase ->
                    (filterType != FilterType.PINNED || phrase.isKeep == 1)
                        && (categoryFilter == null || phrase.category.ifBlank { "默认" } == categoryFilter)
                }.map { phrase ->
                    ClipboardItem(
                        key = "phrase:${phrase.id}",
                        sourceId = phrase.id,
                        kind = ItemType.PHRASE,
                        content = phrase.content,
                        title = phrase.title.ifBlank { phrase.content.lineSequence().firstOrNull().orEmpty() },
                        metadata = phrase.category.ifBlank { "默认" },
                        pinned = phrase.isKeep == 1
                    )
                }
            }
            // Categories come from all phrases regardless of query or filter, so chips stay the
            // same while searching. distinct keeps the first-seen order.
            val categories = if (mode == MenuMode.Phrases) {
                database.getDao3().all.map { it.category.ifBlank { "默认" } }.distinct()
            } else emptyList()
            post {
                // Results of an outdated request or of a previous mode are dropped
                if (requestId != requestCounter.get() || mode != panelMode) return@post
                items = baseItems
                // Drops selected keys whose rows vanished through deletion, search or a filter
                // change.
                selectedKeys.retainAll(items.mapTo(HashSet()) { it.key })
                rebuildFilterChips(categories)
                (emptyView.parent as? ViewGroup)?.removeView(emptyView)
                // The empty view was detached just above, so it is never added twice across
                // reloads.
                if (items.isEmpty()) {
                    rootLayout.addView(
                        emptyView,
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            0,
                            1f
                        )
                    )
                    recyclerView.visibility = GONE
                } else {
                    recyclerView.visibility = VISIBLE
                }
                // The first applied result creates the adapter and attaches it to the list; later
                // results only refresh it.
                val currentAdapter = adapter ?: ClipboardAdapter(context, items).also {
                    adapter = it
                    recyclerView.adapter = it
                }
                currentAdapter.apply {
                    this.items = this@ClipboardPhrasePanel.items
                    selectedIds = selectedKeys
                    notifyDataSetChanged()
                }
                // Shows the live query, or when it is blank, a mode-specific placeholder.
                searchLabel.text = searchQuery.ifBlank {
                    if (panelMode == MenuMode.ClipBoard) "搜索剪贴板" else "搜索快捷短语"
                }
                updateActionButtons()
            }
        }
    }

    /**
     * In ClipBoard mode there is one chip per FilterType entry. In Phrases mode there are "all"
     * and pinned chips, then one chip per category. Each chip sets filter and category and
     * reloads, and the highlight is derived from the state when the chips are rebuilt.
     */
    private fun rebuildFilterChips(categories: List<String>) {
        filterRow.removeAllViews()
        if (panelMode == MenuMode.ClipBoard) {
            FilterType.entries.forEach { type ->
                filterRow.addView(createFilterChip(type.label, filter == type) {
                    filter = type
                    category = null
                    reloadItems()
                })
            }
        } else {
            filterRow.addView(createFilterChip("全部", filter == FilterType.ALL && category == null) {
                filter = FilterType.ALL
                category = null
                reloadItems()
            })
            filterRow.addView(createFilterChip("置顶", filter == FilterType.PINNED) {
                filter = FilterType.PINNED
                category = null
                reloadItems()
            })
            categories.forEach { currentCategory ->
                filterRow.addView(createFilterChip(currentCategory, category == currentCategory) {
                    filter = FilterType.ALL
                    category = currentCategory
                    reloadItems()
                })
            }
        }
    }

    /**
     * Resets dependent state so no filter or selection from the other mode carries over.
     * updateActionButtons hides the action row at once, before the async reload returns.
     */
    fun setPanelMode(item: MenuMode) {
        panelMode = item
        selectedKeys.clear()
        searchQuery = ""
        filter = FilterType.ALL
        category = null
        updateActionButtons()
        reloadItems()
    }

    /**
     * Toggles the kept state: it passes 0 for a pinned item and 1 otherwise to the kind's DAO,
     * then reloads on the view thread.
     */
    private fun applyItemAction(item: ClipboardItem) {
        AiExecutors.executor.execute {
            if (item.kind == ItemType.CLIPBOARD) {
                DataBaseKT.instance.getDao1().updateLastUsedAt(if (item.pinned) 0 else 1, item.sourceId)
            } else {
                DataBaseKT.instance.getDao3().updatePinned(item.sourceId, if (item.pinned) 0 else 1)
            }
            post { reloadItems() }
        }
    }

    /**
     * Menu positions follow the icon order in createSwipeMenu: 0 pin, 1 edit, 2 delete. Editing a
     * phrase stores it on inputView and switches to AddPhrases mode, while editing a clipboard
     * entry opens an editor with its id and content.
     */
    private fun onSwipeMenuClick(menuPos: SwipeMenuPosition, index: Int) {
        val swipeMenu = menuPos.swipeMenu as SwipeMenuLayout
        swipeMenu.a(swipeMenu.e)

        // The index may no longer match a row after a reload, so a missing row ends the handler.
        val item = items.getOrNull(index) ?: return
        when (menuPos.position) {
            0 -> applyItemAction(item)
            1 -> if (item.kind == ItemType.PHRASE) {
                val phrase = DataBaseKT.instance.getDao3().findById(item.sourceId)
                if (phrase != null) {
                    inputView.pendingPhrase = phrase
                    inputView.switchSkbMenuMode(MenuMode.AddPhrases, "")
                }
            } else {
                val (editMode, editType) = InputView.resolveMenuMode("")
                inputView.openClipboardEdit(
                    ClipboardEditAction(item.sourceId, editMode, editType),
                    "编辑剪贴板",
                    item.content,
                    "输入内容"
                )
            }
            // Delete replaces the whole selection with this one row, so any earlier selection is
            // discarded, not deleted.
            2 -> {
                selectedKeys.clear()
                selectedKeys.add(item.key)
                deleteSelected()
            }
        }
    }

    private fun createSwipeMenu(leftMenu: PendingItemsHolder, rightMenu: PendingItemsHolder, position: Int) {
        // Rows outside the current list get no menu entries.
        if (position !in items.indices) return
        listOf(R.drawable.ic_baseline_top_circle_32, R.drawable.ic_menu_edit, R.drawable.ic_menu_delete).forEach { iconRes ->
            rightMenu.items.add(DrawableHolder(context).apply {
                // The !! throws if a drawable resource cannot be loaded.
                icon = ContextCompat.getDrawable(context, iconRes)!!
                icon.setTint(ThemeManager.current().textColor)
            })
        }
    }

    /**
     * Width 0 with weight 1 splits the row equally among the five buttons, less 3 dp margins on
     * each side.
     */
    private fun createActionButton(text: String, onClick: () -> Unit): TextView {
        val density = context.resources.displayMetrics.density
        return TextView(context).apply {
            this.text = text
            textSize = 11f
            gravity = Gravity.CENTER
            setOnClickListener { onClick() }
            layoutParams = LinearLayout.LayoutParams(0, (32 * density).toInt(), 1f).apply {
                marginStart = (3 * density).toInt()
                marginEnd = (3 * density).toInt()
            }
        }
    }

    /**
     * Chips size to their text and are colored accent when selected or item background otherwise,
     * using the theme current at rebuild time.
     */
    private fun createFilterChip(text: String, selected: Boolean, onClick: () -> Unit): TextView {
        val density = context.resources.displayMetrics.density
        return TextView(context).apply {
            this.text = text
            textSize = 12f
            gravity = Gravity.CENTER
            setPadding((12 * density).toInt(), 0, (12 * density).toInt(), 0)
            setTextColor(
                if (selected) ThemeManager.current().onAccentColor
                else ThemeManager.current().textColor
            )
            background = createRoundedBackground(
                if (selected) ThemeManager.current().accentColor
                else ThemeManager.current().itemBackgroundColor
            )
            setOnClickListener { onClick() }
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (30 * density).toInt()
            ).apply {
                marginStart = (5 * density).toInt()
            }
        }
    }

    private fun createRoundedBackground(color: Int): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // A 6 dp radius is truncated to whole pixels, so density 2.75 gives 16.5, which
            // becomes 16f.
            cornerRadius = (6 * context.resources.displayMetrics.density).toInt().toFloat()
            setColor(color)
        }
    }
}
