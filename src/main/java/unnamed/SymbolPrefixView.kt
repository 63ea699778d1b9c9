/*
 * Shows a tappable vertical list of side symbols beside a handwriting keyboard, with a settings
 * button as the list footer. Construction builds the list and the footer and starts a background
 * database load, and seven built-in symbols are listed until that load delivers rows.
 * notifyHeightChanged creates the keyboard view once and sets its layout for the current viewport
 * metrics. Then refreshList positions the list from that layout's key geometry and installs a
 * fresh adapter.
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
import java.util.concurrent.ThreadPoolExecutor

class SymbolPrefixView @JvmOverloads constructor(
    context: Context?,
    inputView: InputView,
    viewportMetrics: ViewportMetrics? = null
) :
    BaseImeController(context, inputView, viewportMetrics) {
    var items: List<SideSymbol> = defaultSymbols

    val recyclerView: SwipeRecyclerView
    val buttonContainer: LinearLayout

    init {
        recyclerView = View.inflate(
            getContext(), R.layout.sdk_view_rv_prefix, null
        ) as SwipeRecyclerView

        // 设置外边距
        buttonContainer = LinearLayout(context)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val density = buttonContainer.context.resources.displayMetrics.density
        // At density 2.0 this is 40 px on each side, and the 5dp icon padding below becomes 10 px.
        val margin = (20 * density).toInt() // convert 20dp to px

        params.leftMargin = margin
        params.topMargin = margin
        params.rightMargin = margin
        params.bottomMargin = margin
        buttonContainer.layoutParams = params
        buttonContainer.gravity = Gravity.CENTER

        // 设置内边距
        val kvSetting = ImageView(context)
        val imageView_padding = (5 * density).toInt()

        kvSetting.setPadding(
            imageView_padding,
            imageView_padding,
            imageView_padding,
            imageView_padding
        )
        kvSetting.setImageResource(R.drawable.ic_menu_setting)
        kvSetting.drawable.setTint(
            ThemeManager.activeTheme()
                .iconTintColor()
        )
        kvSetting.setOnClickListener {
            openSettings(context, it)
        }
        buttonContainer.addView(kvSetting)

        // 在后台异步加载数据
        loadSymbolsAsync()
    }

    /**
     * The keyboard view is built and wired to inputView only on the first call, but every call
     * fetches the layout for viewportMetrics and rebuilds the list.
     */
    override fun notifyHeightChanged() {
        if (keyboardView == null) {
            keyboardView = HandWritingView(
                getContext(), viewportMetrics
            )
            val params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            addView(keyboardView, params)

            keyboardView!!.setResponseKeyEvent(inputView)
        }

        val kb = KeyboardLayouts.instance
        val layout = KeyboardLayoutsHolder.getInstance().getLayout(20480, viewportMetrics)


        keyboardView!!.softKeyboard = layout
        // This must follow the softKeyboard assignment, because refreshList reads that layout and
        // throws if it has no key with code -12.
        refreshList() // 确保数据被加载

        keyboardView!!.invalidate()
    }

    fun refreshList() {
        // 竖向滚动
        val layoutManager = LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        // 确保 recyclerView 先从父布局中移除，再重新添加
        if (recyclerView.parent != null) {
            (recyclerView.parent as ViewGroup).removeView(recyclerView)
        }

        // The footer is added on the first refresh only, so repeated refreshes do not stack
        // settings buttons.
        if (recyclerView.footerCount <= 0) {
            recyclerView.addFooterView(buttonContainer)
        }

        val layout = keyboardView!!.softKeyboard
        val firstKey =
            layout.findKeyByCode(-12)!!
        // The list width is the key's spanY minus its spanX, so 300 and 180 give 120 px.
        val firstKeyWidthPX = firstKey.spanY - firstKey.spanX

        val params = ConstraintLayout.LayoutParams(
            firstKeyWidthPX, ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        // The bottom margin is safeHeightPx, or the shared KeyboardLayout's toolbarHeight when
        // metrics are absent, minus the key's gridColumn plus the layout height. For example, 40 −
        // 5 + 100 gives 135.
        params.setMargins(
            layout.width, layout.height + firstKey.gridRow,
            layout.width, (this.viewportMetrics?.safeHeightPx
                ?: (KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }).toolbarHeight) - firstKey.gridColumn
                    + layout.height
        )
        // This works only because the list was detached from any earlier parent above, since a
        // view that has a parent cannot be added again.
        addView(recyclerView, params)

        val symbols: Array<String> = items.map { it.symbolKey }.toTypedArray()
        val c = getContext()

        val masterPasswordAdapter = SymbolListAdapter(c, symbols)

        recyclerView.adapter = null
        // A tap looks up the row's symbolValue in the current items, then records the key, plays
        // haptic feedback and applies it to inputView, in that order.
        recyclerView.setOnItemClickListener { v: View?, position: Int ->
            val symbolsList = items.map { it.symbolValue }
            val k = symbolsList[position]
            val keyItem = KeyItem(k, 2)
            DpUtils.setKeyboardKey(keyItem)

            KeyFeedback.playHaptic(this)
            inputView.applyKey(keyItem)
        }
        recyclerView.adapter = masterPasswordAdapter
    }

    companion object {
        // 默认符号数据
        val defaultSymbols = ArrayList(
            listOf("%", "/", "-", "+", "*", "#", "@").map {
                SideSymbol(it, it, "number")
            }
        )


        /**
         * Opens the sidebar symbol settings screen through a navigation deep link with argument
         * type = 1, and throws if context is null.
         */
        fun openSettings(context: Context?, view: View) {
            val bundle = Bundle()
            bundle.putInt("type", 1)
            val sidebar_symbol: Int = R.id.sidebarSymbolFragment
            val pendingIntent = NavDeepLinkBuilder(context!!)
                .setComponentName(SettingsActivity::class.java)
                .setGraph(R.navigation.settings_nav)
                .setDestination(sidebar_symbol)
                .setArguments(bundle)
                .createTaskStackBuilder()
                .editIntentAt(0)
            if (pendingIntent != null) {
                // NEW_TASK lets the activity start from a context that is not an activity, and
                // EXCLUDE_FROM_RECENTS keeps the settings task out of the recents list.
                pendingIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                )
                context.startActivity(pendingIntent)
            }
        }
    }

    // 从数据库加载数据
    fun loadSymbolsAsync() {
        // The database query runs on this shared executor rather than on the calling thread.
        val executor: ThreadPoolExecutor = AiExecutors.executor
        executor.execute {
            loadFromDatabase()
        }
    }

    fun loadFromDatabase() {
        // A failing query or an empty table ends the load silently and keeps the current items.
        val databaseItems = runCatching {
            DataBaseKT.instance.getSideSymbolDao().getAll()
        }.getOrElse {
            return
        }

        if (databaseItems.isEmpty()) {
            return
        }

        // items is assigned inside post, so it changes on the view's thread and not on the
        // executor thread.
        post {
            items = databaseItems
            // If the keyboard is not built yet, notifyHeightChanged shows the new items later.
            if (keyboardView != null) {  // 确保 keyboardView 已初始化
                refreshList()  // 刷新列表
            }
        }
    }
}
