/*
 * Shows a keyboard layout in a handwriting view and, only for the input flag that enables it, lays
 * a vertical symbol list over one key. notifyHeightChanged creates the keyboard view once, loads
 * the layout for inputFlags, places prefixList from that key's values and fills the list through
 * updateSymbolListView. That method shows candidate prefixes from CandidateManager when there are
 * any. Otherwise it shows the stored side symbols, with a settings footer. The stored symbols
 * start as defaultPrefixes; a database load run on AiExecutors.executor replaces them and is
 * posted back to the view.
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
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.ThemeManager
import com.solravex.imemodule.database.DataBaseKT
import com.solravex.imemodule.libs.recyclerview.SwipeRecyclerView
import com.solravex.imemodule.ui.activity.SettingsActivity
import unnamed.AiExecutors.executor
import unnamed.TraceLog.describePrefixes
import unnamed.TraceLog.logElapsed
import unnamed.TraceLog.uptimeMillis

class PrefixSymbolView
@JvmOverloads constructor(
    context: Context?,
    inputView: InputView,
    val inputFlags: Int,
    viewportMetrics: ViewportMetrics? = null,
) : BaseImeController(context, inputView, viewportMetrics), PrefixHost {

    // Inflated once with no parent. notifyHeightChanged detaches it and adds it again on each
    // call.
    val prefixList: SwipeRecyclerView =
        inflate(this.context, R.layout.sdk_view_rv_prefix, null) as SwipeRecyclerView

    // Starts as the fixed default list, and queryPrefixes replaces it on the view's thread when
    // the database returns rows. Item clicks index into this list, so it must stay in the same
    // order as the labels the adapter shows.
    var prefixes: List<SideSymbol> = defaultPrefixes

    // The side list is used only on the T9 layout (8192), whose key -12 it covers. Any other value
    // removes the list and makes updateSymbolListView return early.
    private val prefixEnabled: Boolean
        get() = inputFlags == 8192

    init {
        startLoadPrefixes()
    }

    fun startLoadPrefixes() {
        // The query runs on the executor, off the calling thread, and its results come back
        // through view.post.
        executor.execute { queryPrefixes(this) }
    }

    override fun notifyHeightChanged() {
        // The keyboard view is created and attached only on the first call. Later calls only swap
        // in the layout for the current flags and viewport.
        if (keyboardView == null) {
            keyboardView = HandWritingView(context, viewportMetrics)
            val keyboardViewLayoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            addView(keyboardView, keyboardViewLayoutParams)
            keyboardView!!.setResponseKeyEvent(inputView)
        }
        val keyboard = SoftKeyboardProvider.getInstance().getLayout(inputFlags, viewportMetrics)
        keyboardView!!.softKeyboard = keyboard

        if (!prefixEnabled) {
            (prefixList.parent as? ViewGroup)?.removeView(prefixList)
        } else {
            keyboardView?.softKeyboard?.let { softKeyboard ->
                val key = softKeyboard.findKeyByCode(-12)
                if (key != null) {
                    val keyLeft = key.spanX
                    val keyTop = key.gridRow
                    val keyRight = key.spanY
                    val keyBottom = key.gridColumn
                    val marginHeight = viewportMetrics?.safeHeightPx ?: KeyboardLayout.instance.toolbarHeight
                    val rawStartInset = softKeyboard.width
                    val rawVerticalInset = softKeyboard.height
                    // Worked example: take spanX 10, gridRow 0, spanY 110, gridColumn 200, a
                    // keyboard width of 8, a height of 4 and a marginHeight of 250. These give
                    // rWidth 100, startInset 8 (capped at 49), verticalInset 4 (capped at 99),
                    // width 84 and bottomOffset 54, so the margins are left 18, top 4 and bottom
                    // 54. The caps keep twice each inset below its span, so width never drops
                    // under 1.
                    val rWidth = (keyRight - keyLeft).coerceAtLeast(1)
                    val startInset = rawStartInset.coerceIn(0, ((rWidth - 1) / 2))
                    val verticalInset = rawVerticalInset.coerceIn(0, (((keyBottom - keyTop).coerceAtLeast(1) - 1) / 2))
                    val width = (rWidth - startInset * 2).coerceAtLeast(1)
                    // A key whose bottom lies past marginHeight would give a negative bottom
                    // margin, so the value is floored at 0.
                    val bottomOffset = (marginHeight - keyBottom + verticalInset).coerceAtLeast(0)
                    val layoutParams = ConstraintLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                        setMargins(keyLeft + startInset, keyTop + verticalInset, 0, bottomOffset)
                    }
                    // A new layout manager is set on each call. The list is detached before
                    // addView because Android's addView rejects a child that already has a parent.
                    prefixList.layoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    (prefixList.parent as? ViewGroup)?.removeView(prefixList)
                    addView(prefixList, layoutParams)
                    updateSymbolListView()
                }
            }
        }

        // Redraws with the new softKeyboard whether or not the side list was placed.
        keyboardView!!.invalidate()
    }

    // Rebuilds the adapter and the click handling from scratch. When CandidateManager returns
    // prefixes, they are shown and a click passes the position to inputView.onIndex. Otherwise the
    // symbolKey of each stored prefix is shown with the settings header as a footer, and a click
    // sends the matching symbolValue as a KeyItem.
    override fun updateSymbolListView() {
        if (!prefixEnabled) return
        // t1 times the whole method and t2 only the CandidateManager call; both are reported
        // through logElapsed.
        val t1 = uptimeMillis()
        val t2 = uptimeMillis()
        val ss = CandidateManager.getPrefixes()
        logElapsed(
            "QwertyContainer.updateSymbolListView.getPrefixs",
            t2,
            describePrefixes(ss),
            0L,
        )
        val isPrefixs = ss.isNotEmpty()
        val entrys = if (isPrefixs) {
            ss
        } else {
            prefixes.map { it.symbolKey }
                .toTypedArray<String>()
                .apply {
                    // The footer is added only when none is present, so repeated calls keep a
                    // single settings footer.
                    if (prefixList.footerCount <= 0) {
                        prefixList.addFooterView(header)
                    }
                }
        }
        // While candidate prefixes are showing, the settings footer is taken off again.
        if (isPrefixs && prefixList.footerCount > 0) {
            prefixList.removeFooterView(header)
        }
        val adapter = SymbolListAdapter(context, entrys)
        // The adapter is cleared before the listener is set, and the new adapter is attached only
        // after the listener is in place.
        prefixList.adapter = null
        prefixList.setOnItemClickListener { _, position ->
            if (!isPrefixs) {
                // The position indexes symbolValue in the same prefixes order as the symbolKey
                // labels, so a tapped label sends its own value. The list is mapped again on every
                // click.
                val kv = KeyItem(prefixes.map { it.symbolValue }[position], 2).also {
                    DpUtils.setKeyboardKey(it)
                }
                KeyFeedback.playHaptic(this@PrefixSymbolView)
                inputView.applyKey(kv)
            } else {
                inputView.onIndex(position)
            }
        }
        prefixList.adapter = adapter
        logElapsed(
            "QwertyContainer.updateSymbolListView",
            t1,
            "isPrefixs=$isPrefixs ${describePrefixes(ss)}",
        )
    }

    // This footer holds the settings button and is assigned in the second init block. Kotlin runs
    // initializers in textual order, so it is set only once construction passes that block.
    val header: LinearLayout
    // Builds a deep link into the settings navigation graph at the side-symbol destination, with
    // type 0. It takes the first intent of the generated task stack and starts it as a new task
    // kept out of recents. context!! throws if the view was built with a null context.
    private fun openSettings(context: Context?, view: View) {
        val bundle = Bundle().apply {
            putInt("type", 0)
        }
        val pendingIntent = context!!.let {
            NavDeepLinkBuilder(it)
                .setComponentName(SettingsActivity::class.java)
                .setGraph(R.navigation.settings_nav)
                .setDestination(R.id.sidebarSymbolFragment)
                .setArguments(bundle)
                .createTaskStackBuilder()
                .editIntentAt(0)
        }
        if (pendingIntent != null) {
            pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            context.startActivity(pendingIntent)
        }
    }

    init {
        val l = LinearLayout(context)
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Margins and padding are given in dp and converted with the display density; at density
        // 2.0 the 20 dp margin becomes 40 px.
        val margin = (20 * l.context.resources.displayMetrics.density).toInt()
        params.leftMargin = margin
        params.topMargin = margin
        params.rightMargin = margin
        params.bottomMargin = margin
        l.layoutParams = params
        l.gravity = Gravity.CENTER
        header = l
        val settingsButton = ImageView(context).apply {
            // Set the padding for the ImageView
            val padding5 = (5 * this.context.resources.displayMetrics.density).toInt()
            setPadding(padding5, padding5, padding5, padding5)
            setImageResource(R.drawable.ic_menu_setting)
            // The icon is tinted with the theme's text color, read once while the header is built.
            drawable.setTint(ThemeManager.getTheme().getTextColor())
            setOnClickListener {
                openSettings(context, it)
            }
        }
        header.addView(settingsButton)
    }

    companion object {
        /**
         * Eight punctuation symbols whose key and value are the same string, each tagged pinyin.
         * They are used until a database load returns rows.
         */
        @JvmField
        val defaultPrefixes = arrayListOf(
            "，",
            "。",
            "？",
            "！",
            "……",
            "：",
            "；",
            ".",
        ).map {
            SideSymbol(it, it, "pinyin")
        }

        /**
         * Reads all rows from dao4 and treats a thrown error as an empty list. An empty result
         * keeps the current prefixes. A non-empty one is applied and rendered inside view.post, so
         * the list and the adapter change on the view's own thread.
         */
        private fun queryPrefixes(view: PrefixSymbolView) {
            val result = runCatching { DataBaseKT.getInstance().dao4.all }.getOrDefault(listOf())
            if (result.isEmpty()) return

            view.post {
                view.prefixes = result
                view.updateSymbolListView()
            }
        }
    }
}
