/*
 * Handles a tap in a category list. It plays a click sound and haptic, moves the selection
 * highlight to the tapped row, and stores that row's type_id on the owner. The owner's content
 * items are cleared only when a content adapter exists, and then loadCategory runs for the new
 * type id.
 */
package unnamed

import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

class ListItemClickListener(val owner: MiaoyuPanel, val adapter: CategoryListAdapter, val items: JSONArray) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        KeyFeedback.playSound(FeedbackStyle.Standard)
        KeyFeedback.playHaptic(owner.categoryList!!)
        adapter.selectedPosition = position
        adapter.notifyDataSetChanged()
        // position must index items in the same order as the list rows; an element that is not a
        // JSONObject throws ClassCastException.
        val category = items[position] as JSONObject
        owner.typeId = category.getIntValue("type_id")
        if (owner.contentAdapter != null) {
            owner.contentItems.clear()
        }
        owner.loadCategory(owner.typeId)
    }
}
