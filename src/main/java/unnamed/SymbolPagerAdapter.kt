/*
 * Shows one page per group in mDatas, in the map's insertion order. Each page gets a wrapping
 * flexbox grid backed by a new SymbolsAdapter. The recents page is filled from the used-symbol
 * database at bind time.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.solravex.imemodule.R
import com.solravex.imemodule.database.DataBaseKT
import com.solravex.imemodule.manager.layout.CustomFlexboxLayoutManager

class SymbolPagerAdapter(
    private val context: Context,
    private val mDatas: LinkedHashMap<Int, List<String>>,
    private val viewType: EmojiMenuMode,
    private val onClickSymbol: (String, Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return EmojiGroupViewHolder(
            LayoutInflater.from(context).inflate(R.layout.sdk_item_pager_symbols_emoji, parent, false)
        )
    }

    /**
     * Here viewType is the constructor's EmojiMenuMode. The Int view type is seen only in
     * onCreateViewHolder, which ignores it because every page uses one layout.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as EmojiGroupViewHolder) {

            // Each key is a drawable id that also names its group.
            val groupRes = mDatas.keys.toList()[position]
            // 如果是最近使用的类别,从数据库中读取列表
            val groupList: List<String>? = if (groupRes == R.drawable.icon_emojibar_recents) {
                // 根据当前显示的界面而显示不同的列表, 在表情界面中 读取 type = emoji, 在 特殊符号界面中读取 type = symbol
                if (viewType != EmojiMenuMode.Symbol) {
                    // An empty history becomes null so the elvis falls back to a default group:
                    // index 2 when hasExtraGroup is set, otherwise 1. For example, with no emoji
                    // history and hasExtraGroup true, the third group's list is shown.
                    DataBaseKT.instance.usedSymbolDao().getEmojiUsedSymbol().map { it.symbol }
                        .ifEmpty { null } ?: mDatas.values.toList()[if (EmojiHolderStore.hasExtraGroup) 2 else 1]
                } else {
                    DataBaseKT.instance.usedSymbolDao().getSymbolUsedSymbol().map { it.symbol }
                        .ifEmpty { null } ?: mDatas.values.toList()[1]
                }
            } else {
                mDatas[groupRes]
            }

            // 横向排列,自动换行
            val lm: FlexboxLayoutManager = CustomFlexboxLayoutManager(context)
            // ROW with WRAP lets symbols of differing widths flow left to right and break onto new
            // lines. SPACE_AROUND spreads the leftover width around the items.
            lm.flexDirection = FlexDirection.ROW
            lm.flexWrap = FlexWrap.WRAP
            lm.justifyContent = JustifyContent.SPACE_AROUND
            recyclerView.layoutManager = lm
            // A fresh adapter is made on every bind, so a recycled holder never keeps another
            // page's list.
            recyclerView.adapter = SymbolsAdapter(
                context,
                viewType,
                position,
                onClickSymbol,
            ).apply { items = groupList }
        }
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }
}
