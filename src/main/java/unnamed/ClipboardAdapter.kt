/*
 * Shows clipboard entries in a RecyclerView as list rows or grid cells, chosen by the skin's
 * layout mode. Each holder's row is built in code once. It is then filled for each position from
 * items, with colours from the active theme and a background that marks keys in selectedIds.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.ThemeManager

class ClipboardAdapter(
    private val context: Context,
    var items: List<ClipboardItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read once here, so a later change to the setting does not reach this adapter.
     */
    private val layoutMode = ServiceHolder.getService().skinPrefs.layoutMode.getValue()
    /**
     * Assigning this or items does not notify the RecyclerView; rows change only when bound again.
     */
    var selectedIds: Set<String> = emptySet()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val padding = dpToPx(3)
        val row = RelativeLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            // With spacing p, list rows get 2p left and right and p above and below, while grid
            // cells get p on every side.
            layoutParams = if (this@ClipboardAdapter.layoutMode == ClipboardLayoutMode.ListView)
                LinearLayout.LayoutParams(-1, -2).apply { setMargins(padding * 2, padding, padding * 2, padding) }
            else
                GridLayoutManager.LayoutParams(-1, -2).apply { setMargins(padding, padding, padding, padding) }
        }

        val contentLayout = LinearLayout(context).apply {
            id = View.generateViewId()
            orientation = LinearLayout.VERTICAL
            setPadding(padding * 2, padding, padding * 3, padding)
            layoutParams = RelativeLayout.LayoutParams(-1, -2).apply { addRule(RelativeLayout.CENTER_VERTICAL) }
        }

        val titleLayout = TextView(context).apply {
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(11f)
            setTypeface(typeface, Typeface.BOLD)
        }

        val content = TextView(context).apply {
            id = R.id.clipboard_adapter_content
            maxLines = 3
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.START
            if (KeyboardLayout.instance == null) {
                KeyboardLayout.instance = KeyboardLayout()
            }
            // keyFontSize is (candidateSizeSetting / 100 + 0.3) × keyHeight, so 50 and 100 px give
            // 80 px.
            setTextSize(pxToDp(KeyboardLayout.instance.keyFontSize))
        }

        contentLayout.addView(titleLayout)
        contentLayout.addView(content)


        val topMarker = ImageView(context).apply {
            id = R.id.clipboard_adapter_top_tips
            setImageResource(R.drawable.ic_baseline_top_tips_32)

            layoutParams = RelativeLayout.LayoutParams(-2, -2).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.ALIGN_PARENT_END)
            }
        }

        row.addView(contentLayout)
        row.addView(topMarker)

        return PinnedNoteViewHolder(row, titleLayout, content, topMarker)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as PinnedNoteViewHolder
        val item = items[position]
        val theme = ThemeManager.getActiveTheme()

        // Blank parts drop out: "Note" and "2 min" give "Note · 2 min", and if both are blank the
        // title is empty and hidden.
        val displayTitle = listOf(item.title, item.metadata)
            .filter { it.isNotBlank() }
            .joinToString(" · ")
        h.title.text = displayTitle
        h.title.isVisible = !h.title.text.isNullOrBlank()
        // Newlines show as the two characters \n, so a multi-line clip runs on within three lines.
        h.content.text = item.content.replace("\n", "\\n")
        h.title.setTextColor(theme.textColor)
        h.content.setTextColor(theme.textColor)

        h.pin.isVisible = item.pinned
        // mutate keeps this tint off other drawables loaded from the same resource.
        h.pin.drawable?.mutate()?.setTint(theme.textColor)

        // Built on each bind, so the corner radius and selection follow the current prefs and
        // selectedIds.
        h.container.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = ThemeManager.prefs.cornerRadius.getValue().toFloat()
            setColor(if (selectedIds.contains(item.key)) theme.selectedColor else theme.normalColor)
        }

        // Accessibility text uses only the title and content, joined by a full-width comma.
        h.itemView.contentDescription =
            listOf(item.title, item.content).filter { it.isNotBlank() }.joinToString("，")
    }

    override fun getItemCount() = items.size
}
