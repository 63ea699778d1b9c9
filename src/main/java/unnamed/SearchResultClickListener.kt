/*
 * Handles a tap on a search result by playing key feedback, clearing the surrounding text and
 * committing the result's content.
 */
package unnamed

import android.view.View
import android.widget.AdapterView

import com.alibaba.fastjson.JSONObject

class SearchResultClickListener(
    private val panel: MiaoyuPanel
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Any failure, such as a null contentList, an out-of-range position or an item that is not
        // a JSONObject, is printed and the tap is dropped.
        try {
            KeyFeedback.playSound(FeedbackStyle.Standard)
            KeyFeedback.playHaptic(panel.contentList!!)
            val item = panel.contentItems[position] as JSONObject
            panel.imeHost.service.clearSurroundingText(2000)
            val content = item.getString("content")
            panel.imeHost.service.commitRawText(content)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
