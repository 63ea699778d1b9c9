/*
 * Binds menu entries to tiles in a RecyclerView and colors each tile by whether its feature is on.
 * For each position, onBindViewHolder reads preferences, the input-mode bits and a few singletons
 * to decide an on/off state. It then tints the icon or text badge with the accent or text color
 * and wires the tile for one of two modes. With dragListener set, tiles get a drag handle and a
 * plus or minus button that edits the quick-menu table and reloads the toolbar; otherwise a tap
 * calls clickListener. Each bind reads the listeners, so set them before binding.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.Theme
import com.solravex.imemodule.data.theme.ThemeManager
import com.solravex.imemodule.database.DataBaseKT
import java.util.LinkedList

/**
 * data is untyped, and onBindViewHolder casts each element to SkbMenuEntry, so any other element
 * type throws at bind time.
 */
class MenuEntranceAdapter(context: Context?, @JvmField val data: LinkedList<*>) :
    RecyclerView.Adapter<EntranceViewHolder>() {

    @JvmField
    val theme: Theme
    private val inflater: LayoutInflater
    private val background: GradientDrawable

    // Listener for the main menu item click
    var clickListener: OnItemClickListener? = null

    // Listener for dragging entries and adding or removing them from the quick menu
    var dragListener: ItemTouchListener? = null

    init {
        // The theme is read once here, so tile colors follow the theme that was active when the
        // adapter was created, not later theme changes.
        this.theme = ThemeManager.getActiveTheme()
        this.inflater = LayoutInflater.from(context)
        // Oval filled with the background color; it is built once, and getBackgroundDrawable
        // returns this same instance on every call.
        this.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(ThemeManager.getActiveTheme().getBackgroundColor())
        }
    }

    fun getBackgroundDrawable(): GradientDrawable {
        return background
    }

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntranceViewHolder {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        val view = inflater.inflate(R.layout.sdk_item_skb_menu_entrance, parent, false)
        return EntranceViewHolder(this, view)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: EntranceViewHolder, position: Int) {
        val entry = data[position] as SkbMenuEntry

        holder.entranceName?.setText(entry.funName)
        holder.entranceImage?.setImageResource(entry.order)

        // AppPrefs.instance must already be set; the !! throws if it is null.
        val settings = AppPrefs.instance!!
        val round = settings.layoutPrefs.rimeInputMode.getValue()
        // Only bits 8 to 15 of the stored mode count, so 0x1005 and 0x10ff both give 4096, which
        // matches the Pinyin branch below when the Rime mode is exactly "pinyin".
        val modeClass = settings.layoutPrefs.pinyinMode.getValue() and 0xff00
        val it: MenuMode = entry.skbMenuMode
        // choice is true when the entry's feature is on; the five badge-style modes are always
        // false, and any mode not listed falls to the else branch and is false.
        val choice = when (it) {
            MenuMode.Float -> {
                // Creates the shared KeyboardLayout on first use so that the compact-layout check
                // never reads a null instance.
                if (KeyboardLayout.instance == null) {
                    KeyboardLayout.instance = KeyboardLayout()
                }
                KeyboardLayout.instance.isCompactLayout()
            }
            MenuMode.SplitLayout -> ThemeManager.prefs.splitLayout.getValue()
            MenuMode.Pinyin -> modeClass == 4096 && round == "pinyin"
            MenuMode.English -> modeClass == 24576
            MenuMode.Numeric -> modeClass == 12288
            MenuMode.Symbols -> modeClass == 28672
            // Emoji masks the live ImeModes.currentMode, while the other mode checks mask the
            // stored preference.
            MenuMode.Emoji -> (ImeModes.currentMode and 0xff00) == 32768
            MenuMode.PredictiveInput -> settings.keyPrefs.predictionEnabled.getValue()
            MenuMode.VoiceInput -> AppPrefs.instance!!.shortcutPrefs.voiceInput.getValue()
            MenuMode.Thesaurus -> ThemeManager.prefs.thesaurus.getValue()
            MenuMode.Ai_GPT -> AppPrefs.instance!!.shortcutPrefs.aiGpt.getValue()
            MenuMode.LayoutSwitch -> ThemeManager.prefs.layoutSwitch.getValue()
            MenuMode.Huiliao -> false
            MenuMode.AiExpert -> false
            MenuMode.FestivalReminder -> false
            MenuMode.Translate -> false
            MenuMode.Capture -> false
            MenuMode.Twenty9Input -> modeClass == 8192
            // Matches any Rime mode that begins with "double_pinyin_" except "double_pinyin_ls17",
            // and only in the 4096 mode class.
            MenuMode.LeftHandMode -> modeClass == 4096 && round.startsWith("double_pinyin_") && round != "double_pinyin_ls17"
            MenuMode.HandWriting -> settings.keyPrefs.handWriting.getValue()
            MenuMode.HandNumberInput -> AppPrefs.instance!!.shortcutPrefs.handNumberInput.getValue()
            MenuMode.RimeSchema -> RimePaths.state != EnabledState.Disabled
            else -> false
        }
        // This one color tints the icon and the label, and in drag mode also the option button.
        val color = if (choice) theme.getAccentColor() else theme.getTextColor()
        holder.entranceName?.setTextColor(color)
        holder.entranceImage?.let {
            it.drawable?.setTint(color)
             it.visibility = View.VISIBLE

            // Clear the previous listener of a recycled view
            it.setOnTouchListener(null)
        }

        // Resets the text badge so that a recycled holder which last showed a badge starts hidden,
        // with no background and no touch listener.
        holder.textIcon?.let {
            it.visibility = View.GONE
            it.background = null
            it.setOnTouchListener(null)
        }

        // These modes show a round text badge in place of the image; INVISIBLE keeps the image's
        // space in the layout, so the tiles stay aligned.
        when (entry.skbMenuMode) {
            MenuMode.Huiliao,
            MenuMode.AiExpert,
            MenuMode.FestivalReminder,
            MenuMode.Capture,
            MenuMode.Translate -> {
                holder.entranceImage?.visibility = View.INVISIBLE
                holder.textIcon?.let {
                    val label = when (entry.skbMenuMode) {
                        MenuMode.AiExpert -> "AI"
                        MenuMode.FestivalReminder -> "祝福"
                        MenuMode.Translate -> "翻译"
                        MenuMode.Capture -> "识图"
                        else -> "会聊"
                    }
                     it.text = label
                     // An active badge draws accent text on an accent-filled circle; an inactive
                     // one draws text-colored text on the background color.
                     it.setTextColor(if (choice) theme.getAccentTextColor() else theme.getTextColor())
                     // A new drawable is built on each bind, so badges never share one fill color.
                     val iconBackground = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(if (choice) theme.getAccentColor() else theme.getBackgroundColor())
                    }
                     it.background = iconBackground
                    it.visibility = View.VISIBLE
                }
            }
            else -> {}
        }

        if (dragListener != null) {
            holder.entranceOption?.visibility = View.VISIBLE

            // Looks up the mode's name in the quick-menu table to show minus when the entry is
            // already there and plus when it is not; this runs a database query on every bind.
            val exists = DataBaseKT.instance.funItemDao().findByName(entry.skbMenuMode.name) != null
            if (exists) {
                holder.entranceOption?.setImageResource(R.drawable.ic_menu_minus)
            } else {
                holder.entranceOption?.setImageResource(R.drawable.ic_menu_plus)
            }

            // Dragging starts from whichever of the image or the badge is visible for this mode.
            val touchTarget = when (entry.skbMenuMode) {
                MenuMode.Huiliao,
                MenuMode.AiExpert,
                MenuMode.FestivalReminder,
                MenuMode.Capture,
                MenuMode.Translate -> holder.textIcon

                else -> holder.entranceImage
            }
            // Returning false leaves the touch unconsumed so that other handling still sees it;
            // the cast requires dragListener to be an ItemTouchBinding.
            touchTarget?.setOnTouchListener { v: View, event: MotionEvent ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    val listener = dragListener
                    if (listener != null) {
                        (listener as ItemTouchBinding).itemTouchHelper.startDrag(holder)
                    }
                }
                false
            }

            holder.entranceOption?.let {
                // mutate() gives this view its own drawable state, so the tint does not change the
                // same icon resource where it is used elsewhere.
                it.drawable?.mutate()?.setTint(color)
            }

            // On touch down, add the entry to the quick menu or remove it
            holder.entranceOption?.setOnTouchListener { v: View, event: MotionEvent ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    val listener = dragListener
                    if (listener != null) {
                        val dragHandler = listener as ItemTouchBinding
                        // Queries again at touch time instead of reusing exists, so the toggle
                        // follows the table's current state even if the tile was bound earlier.
                        val cursorItem = DataBaseKT.instance.funItemDao().findByName(entry.skbMenuMode.name)
                        if (cursorItem == null) {
                            // Add to quick menu
                            val newItem = SkbFunction(entry.skbMenuMode.name)
                            DataBaseKT.instance.funItemDao().insert(newItem)
                        } else {
                            // Remove from quick menu
                            val newItem = SkbFunction(entry.skbMenuMode.name)
                            DataBaseKT.instance.funItemDao().delete(newItem)
                        }

                        // Reload the candidates bar toolbar and refresh the menu
                        val candidatesBar = dragHandler.listener.inputView.mSkbCandidatesBarView
                        // Clears snapshotLoading, reloads the toolbar, refreshes the menu bar, then
                        // rebinds every tile so all badges update.
                        candidatesBar.snapshotLoading = false
                        candidatesBar.loadToolbarSnapshot(0)
                        dragHandler.listener.inputView.refreshMenuBar()
                        dragHandler.listener.adapter?.notifyDataSetChanged()
                    }
                }
                false
            }

            // Drag mode clears any click listener left on a recycled item view, so taps there do
            // not open the entry.
            holder.itemView.setOnClickListener(null)
        } else {
            holder.entranceOption?.visibility = View.GONE

            if (clickListener != null) {
                // The lambda captures the position passed to this bind and hands it to
                // clickListener.
                holder.itemView.setOnClickListener { view: View ->
                    this.onItemClick(position, view)
                }
            }
        }
    }

    /**
     * Called only from a listener attached while clickListener was non-null; the !! throws if
     * clickListener was cleared afterwards.
     */
    private fun onItemClick(position: Int, view: View) {
        clickListener!!.onItemClick(this, view, position)
    }
}
