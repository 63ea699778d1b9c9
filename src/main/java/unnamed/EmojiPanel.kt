package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.R
import com.solravex.imemodule.database.DataBaseKT

/**
 * The emoji, emoticon and symbol panel (ImeState.SYMBOL): one page per group, side by side, with a
 * bar of group tabs between the return and the delete button. A tap commits its text and moves it
 * to the front of the recently used group; delete held down repeats (TickHandler).
 */
class EmojiPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView) {

    /** Takes the keys that the panel gives the editor. */
    fun interface KeyListener {
        fun dispatch(key: KeyItem)
    }

    /** What the panel shows; null until setEmojisView. */
    var menuMode: EmojiMenuMode? = null
        private set

    /** True while delete is held: TickHandler deletes again on each tick. */
    @Volatile
    var running = false

    val listener = KeyListener { inputView.applyKey(it) }

    private val tickHandler = TickHandler(this, Looper.getMainLooper())

    private val pages = RecyclerView(context)

    private val typeBar: View =
        LayoutInflater.from(context).inflate(R.layout.sdk_view_symbols_emoji_type, this, false)

    private val tabs: LinearLayout = typeBar.findViewById(R.id.tab_symbols_emoji_type)!!

    init {
        EmojiPreloader.preload()
        typeBar.id = View.generateViewId()
        addView(typeBar, (typeBar.layoutParams as LayoutParams).apply {
            bottomToBottom = LayoutParams.PARENT_ID
        })
        pages.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(pages)
        addView(pages, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_CONSTRAINT).apply {
            topToTop = LayoutParams.PARENT_ID
            bottomToTop = typeBar.id
        })
        typeBar.findViewById<View>(R.id.iv_symbols_emoji_type_return)!!.setOnClickListener {
            KeyboardManager.applyDefaultInputType(KeyboardManager.getInstance())
        }
        typeBar.findViewById<View>(R.id.iv_symbols_emoji_type_delete)!!.setOnTouchListener(::onDeleteTouch)
    }

    /** Shows the groups of mode, the recently used one first, read again from the database. */
    fun setEmojisView(mode: EmojiMenuMode) {
        menuMode = mode
        val groups = LinkedHashMap<Int, List<String>>()
        for (group in GROUPS.getValue(mode)) {
            // The adapter reads the recently used group from the database when it shows it.
            groups[group] = if (group == R.drawable.icon_emojibar_recents) emptyList() else readGroup(group)
        }
        EmojiHolderStore.hasExtraGroup = groups.containsKey(R.drawable.icon_emojibar_wechat)
        pages.adapter = SymbolPagerAdapter(context, groups, mode, ::onSymbolClick)
        tabs.removeAllViews()
        val size = (40 * resources.displayMetrics.density).toInt()
        groups.keys.forEachIndexed { position, group ->
            tabs.addView(ImageView(context).apply {
                setImageResource(group)
                val padding = size / 5
                setPadding(padding, padding, padding, padding)
                setOnClickListener { pages.scrollToPosition(position) }
            }, LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.MATCH_PARENT))
        }
    }

    /** A group's items, one a line, from assets/emoji/<the group's drawable name>.txt. */
    private fun readGroup(group: Int): List<String> =
        context.assets.open("emoji/${resources.getResourceEntryName(group)}.txt").bufferedReader().use { reader ->
            reader.readLines().filter { it.isNotEmpty() }
        }

    private fun onSymbolClick(symbol: String, position: Int) {
        KeyFeedback.playHaptic(this)
        listener.dispatch(KeyItem(0, symbol))
        // The same type that SymbolPagerAdapter reads the recently used group by.
        val type = if (menuMode == EmojiMenuMode.Symbol) "symbol" else "emoji"
        val dao = DataBaseKT.instance.usedSymbolDao()
        dao.insertSymbol(UsedSymbol(symbol, type))
        val surplus = dao.countByType(type) - MAX_RECENT
        if (surplus > 0) dao.updateCount(surplus, type)
    }

    /** Down deletes once and, after the long-press time, TickHandler repeats until the finger lifts. */
    @SuppressLint("ClickableViewAccessibility")
    private fun onDeleteTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                KeyFeedback.playSound(FeedbackStyle.Delete)
                KeyFeedback.playHaptic(view)
                listener.dispatch(KeyItem(67))
                running = true
                val delay = ImeSettings.instance!!.shortcutPrefs.longPressTimeoutSetting.value().toLong()
                tickHandler.sendMessageDelayed(Message.obtain(tickHandler, 3), delay)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                running = false
                tickHandler.removeMessages(3)
            }
        }
        return true
    }

    companion object {
        /** How many recently used items of each type are kept. */
        const val MAX_RECENT = 48

        /** The groups of each mode in page order; each names its tab icon and its asset. */
        private val GROUPS = mapOf(
            EmojiMenuMode.Emojicon to listOf(
                R.drawable.icon_emojibar_recents,
                R.drawable.icon_emojibar_wechat,
                R.drawable.icon_emojibar_smileys,
                R.drawable.icon_emojibar_people,
                R.drawable.icon_emojibar_nature,
                R.drawable.icon_emojibar_food,
                R.drawable.icon_emojibar_activity,
                R.drawable.icon_emojibar_car,
                R.drawable.icon_emojibar_objects,
                R.drawable.icon_emojibar_symbols,
                R.drawable.icon_emojibar_flags,
            ),
            EmojiMenuMode.Emoticon to listOf(
                R.drawable.icon_emoticon_1,
                R.drawable.icon_emoticon_2,
                R.drawable.icon_emoticon_3,
                R.drawable.icon_emoticon_4,
                R.drawable.icon_emoticon_5,
            ),
            EmojiMenuMode.Symbol to listOf(
                R.drawable.icon_emojibar_recents,
                R.drawable.icon_symbol_chinese,
                R.drawable.icon_symbol_english,
                R.drawable.icon_symbol_math,
                R.drawable.icon_symbol_parentheses,
                R.drawable.icon_symbol_sequence_1,
                R.drawable.icon_symbol_sequence_2,
                R.drawable.icon_symbol_special_1,
                R.drawable.icon_symbol_special_2,
                R.drawable.icon_symbol_pinyin,
                R.drawable.icon_symbol_phonetic,
                R.drawable.icon_symbol_greek,
                R.drawable.icon_symbol_russian,
                R.drawable.icon_symbol_japanese_hiragana,
                R.drawable.icon_symbol_japanese_katakana,
            ),
        )
    }
}
