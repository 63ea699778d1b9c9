/*
 * Feeds a RecyclerView of candidate-bar menu entries, binding each SkbMenuEntry either as a tinted
 * icon or as a circular text label in theme colors, highlighted when isModeEnabled accepts it. The
 * highlighted row comes from a transient selection first, then from the active AI mode or keyboard
 * type mapped to a preset mode, and otherwise from per-ordinal checks of settings and keyboard
 * state. Callers replace the list through setItems and report state changes through refresh,
 * setUndoState, setTransientSelection and updateLoveValue, each of which notifies only the
 * affected rows. The Qinmidu row shows the love value as text and schedules a delayed scale
 * runnable on its icon, and taps go through handleItemClick to itemClickListener.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.solravex.imemodule.R
import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.data.theme.ThemeManager

class CandidateMenuAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    var firstGroupEnabled = false // 序号为 52 的菜单项是否可用
    var secondGroupEnabled = false // 序号为 53 的菜单项是否可用

    companion object {
        /**
         * Only an active AI mode that is in this set and also has a row in items overrides the
         * keyboard-type mapping in isModeEnabled; any other AI mode falls through to that mapping.
         */
        private val presetModes = setOf(
            MenuMode.Banghuifu,
            MenuMode.Huiliao,
            MenuMode.AiExpert,
            MenuMode.FestivalReminder,
            MenuMode.BangRunse,
            MenuMode.Huashu,
            MenuMode.Miaoyu,
            MenuMode.Translate,
            MenuMode.Search,
            MenuMode.Vip,
            MenuMode.Capture,
            MenuMode.TextEdit,
            MenuMode.Emojicon,
            MenuMode.Emoticon,
            MenuMode.OfflineTools,
            MenuMode.SelectionActions,
            MenuMode.VoiceInput
        )

        /**
         * The position is read at tap time rather than captured at bind, so the tap reports the
         * row's current index, and NO_POSITION (a row being removed or not yet laid out) drops the
         * tap. Rows with ordinal 52 or 53 swallow taps while their flag is off, matching the
         * dimming applied in bind.
         */
        private fun handleItemClick(
            holder: CandidateMenuViewHolder,
            adapter: CandidateMenuAdapter,
            view: View
        ) {
            val adapterPos = holder.bindingAdapterPosition
            if (adapterPos == RecyclerView.NO_POSITION) return

            // 检查分组可用状态
            val item = adapter.items[adapterPos]
            when (item.mode.ordinal) {
                52 -> if (!adapter.firstGroupEnabled) return  // 被禁用，不响应点击
                53 -> if (!adapter.secondGroupEnabled) return
            }
            adapter.itemClickListener!!.onItemClick(adapter, view, adapterPos)
        }

    }


    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var items = listOf<SkbMenuEntry>()
    /**
     * Read once from the init data at construction and afterwards changed only by updateLoveValue;
     * showLoveValue renders it with a percent sign, e.g. 75 becomes "75%".
     */
    private var loveValue: Int = ImeSdkApplication.getInitData().getIntValue("love_value")

    /**
     * Sixty percent of the display width, truncated: a width of 1080 gives 648.
     */
    val itemMaxWidth: Int = (DisplaySettings.getInstance().getWidth() * 0.6f).toInt()

    /**
     * While its config is non-null, it alone decides which row isModeEnabled accepts.
     */
    private val selection = ConfigHolder()
    /**
     * Last result of findFirstEnabledMode, kept so that refresh can notify the row that loses the
     * highlight as well as the row that gains it.
     */
    var currentMode: MenuMode? = null

    var itemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(R.layout.sdk_item_recyclerview_candidates_menu, parent, false)
        return CandidateMenuViewHolder(this, itemView)
    }

    /**
     * Schedules the Qinmidu icon's runnable 6000 ms after the row appears. The pendingRunnables
     * map is keyed by icon view, so reattaching or rebinding while a runnable is pending schedules
     * nothing new.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder !is CandidateMenuViewHolder) return
        val pos = holder.bindingAdapterPosition
        if (pos == RecyclerView.NO_POSITION) return
        val entry = items[pos]
        if (entry.mode == MenuMode.Qinmidu) {
            val icon = holder.icon
            if (icon != null) {
                val map = ImageAnimationCanceller.pendingRunnables
                if (!map.containsKey(icon)) {
                    val runnable = ScaleAnimationRunnable(icon, icon.context)
                    map[icon] = runnable
                    ImageAnimationCanceller.mainHandler.postDelayed(runnable, 6000)
                }
            }
        }
    }

    /**
     * Detach and recycle both pass the icon to cancelAnimation, mirroring the scheduling done on
     * attach and bind.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is CandidateMenuViewHolder) {
            ImageAnimationCanceller.cancelAnimation(holder.icon)
        }
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is CandidateMenuViewHolder) {
            ImageAnimationCanceller.cancelAnimation(holder.icon)
        }
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Assumes every holder is a CandidateMenuViewHolder, which holds because onCreateViewHolder
     * creates only that type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBindViewHolder(holder as CandidateMenuViewHolder,position)
    }

    /**
     * Holders are reused across entries, so every view property set for one entry (visibility,
     * text, size, background, tint, layout params) is reset or overwritten here; otherwise a label
     * or love value from an earlier binding would remain.
     */
    fun onBindViewHolder(
        holder: CandidateMenuViewHolder,
        position: Int
    ) {
        val entry = items[position]

        // Only ordinals 52 and 53 are gated. A disabled row stays visible at 36% opacity with
        // itemView.isEnabled false.
        val enabled = when (entry.mode.ordinal) {
            52 -> firstGroupEnabled
            53 -> secondGroupEnabled
            else -> true
        }
        holder.itemView.isEnabled = enabled
        holder.itemView.alpha = if (enabled) 1f else 0.36f

        // isEnable means highlighted, not clickable; it picks the selected or the normal theme
        // color pair.
        val isEnable = isModeEnabled(entry)
        val normalBg     =  ThemeManager.getTheme().getItemBackgroundColor()
        val normalText   =  ThemeManager.getTheme().getItemTextColor()
        val selectedBg   =  ThemeManager.getTheme().getSelectedItemBackgroundColor()
        val selectedText =  ThemeManager.getTheme().getSelectedItemTextColor()

        val colors =
            if (isEnable){
                ItemColors(selectedBg,selectedText)
            } else{
                ItemColors(normalBg,normalText)
            }


        // Scheduling here only when the view is already attached covers a rebind of a visible
        // holder; a detached holder gets its runnable from onViewAttachedToWindow. Any other mode
        // passes the icon to cancelAnimation.
        if (entry.mode == MenuMode.Qinmidu) {
            if (holder.itemView.isAttachedToWindow) {
                val icon = holder.icon
                if (icon != null) {
                    val map = ImageAnimationCanceller.pendingRunnables
                    if (!map.containsKey(icon)) {
                        val runnable = ScaleAnimationRunnable(icon, icon.context)
                        map[icon] = runnable
                        ImageAnimationCanceller.mainHandler.postDelayed(runnable, 6000)
                    }
                }
            }
        } else {
            ImageAnimationCanceller.cancelAnimation(holder.icon)
        }


            holder.icon?.setImageResource(entry.iconRes)

        // 重置图标与条目背景
        holder.icon?.background = null
        holder.itemView.background = null


        // Returns the title to a hidden 8sp default before the label branch or showLoveValue sets
        // it up; autosizing is switched off first so that the fixed size takes effect.
        val tv = holder.titleText
        if (tv != null) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(tv, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
            tv.text = ""
            tv.textSize = 8f
            tv.setTextColor(Color.WHITE)
            tv.visibility = View.GONE
            tv.background = null
            tv.gravity = Gravity.CENTER
            tv.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        }

        val modeInMarker = entry.mode


        // Modes that have a text label hide the icon and show a single-line label on an oval
        // filled with the row's background color.
        if ( ModeLabels.supportedModes.contains(modeInMarker) ) {

            holder.icon?.visibility = View.GONE

            val labelView = holder.titleText
            if (labelView != null) {
                val layout = KeyboardLayout.instance
                val isFolder = layout.folded
                val isSidebar = layout.isSidebar()

                // The size depends on fold and sidebar state, and the "AI" label is one step
                // larger when folded: folded sidebar gives 8 or 7, folded alone gives 10 or 9, and
                // unfolded gives 13.
                val textSize = when {
                    isFolder -> if (isSidebar) {
                        if ( ModeLabels.getModeLabel(modeInMarker) == "AI") 8f else 7f
                    } else {
                        if ( ModeLabels.getModeLabel(modeInMarker) == "AI") 10f else 9f
                    }

                    else -> 13f
                }
                labelView.text =  ModeLabels.getModeLabel(entry.mode)
                val isFolder2 = layout.folded
                val isSidebar2 = layout.isSidebar()

                // Autosize shrinks within min..max sp in 1sp steps: a folded sidebar with a
                // non-"AI" label gives 6..7, and unfolded gives 9..13. Every branch keeps min
                // below max, which the autosize call requires.
                val minSize: Int
                val maxSize: Int = textSize.toInt()

                if (isFolder2 && isSidebar2) {
                    minSize = 6
                } else if (isFolder2) {
                    minSize = 7
                } else {
                    minSize = 9
                }
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    labelView, minSize, maxSize, 1, TypedValue.COMPLEX_UNIT_SP
                )

                labelView.setTextColor(colors.foreground)
                labelView.isSingleLine = true
                labelView.maxLines = 1
                labelView.includeFontPadding = false
                // MATCH_PARENT lets the oval background cover the whole cell; the reset above
                // restores WRAP_CONTENT for other modes.
                labelView.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
                )
                val blueBg = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(colors.background)
                }
                labelView.background = blueBg
                labelView.visibility = View.VISIBLE
            }
        } else {
            holder.icon?.visibility = View.VISIBLE
        }

        // 调色
        if (modeInMarker !in ModeLabels.supportedModes) {
            // Qinmidu keeps a fixed red tint whatever its highlight state and overlays the love
            // value text.
            if (entry.mode == MenuMode.Qinmidu ) {
                val heartColor = Color.parseColor("#d93a3a")
                holder.icon?.drawable?.setTint(heartColor)
                showLoveValue(holder)
            } else {
                // The tint below goes through mutate(), so views built from the same icon resource
                // keep their own tint.
                ImageAnimationCanceller.cancelAnimation(holder.icon)
                // 其它 Item 重置状态
                holder.icon?.drawable?.mutate()?.setTint(colors.foreground)
                holder.titleText?.let { tv ->
                    tv.text = ""
                    tv.textSize = 8f
                    tv.visibility = View.GONE
                }

                // A circular background is drawn behind the icon when the row is highlighted or
                // when the theme setting turns icon backgrounds on.
                if(isEnable || ThemeManager.settings.iconBackgroundEnabled.getValue()) {
                    holder.icon?.background = GradientDrawable().apply {
                        setColor(colors.background)
                        shape = GradientDrawable.OVAL
                    }
                }
            }
        }

        // The click handler is wired only if the listener was set before this bind; rows bound
        // earlier get no handler until they are rebound.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener { view -> handleItemClick(holder,this@CandidateMenuAdapter,view) }
        }
    }

    /**
     * Used both by full binds and by the payload path, which skips every other part of binding.
     */
    fun showLoveValue(holder: CandidateMenuViewHolder) {
        holder.titleText?.let { tv ->
            tv.text = "$loveValue%"
            tv.textSize = 8f
            tv.setTextColor(Color.WHITE)
            tv.background = null
            tv.gravity = Gravity.CENTER
            tv.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
            tv.visibility = View.VISIBLE
        }
    }

    fun refreshLoveValue(holder: CandidateMenuViewHolder) {
        showLoveValue(holder)
    }


    /**
     * A "payload_qinmidu" payload on the Qinmidu row updates only the text, leaving the icon, tint
     * and pending runnable untouched. Any other payload or position goes to super, which ignores
     * payloads and runs the full two-argument bind.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val vh = holder as CandidateMenuViewHolder
        if (payloads.contains("payload_qinmidu") && position >= 0 && position < items.size) {
            if (items[position].mode == MenuMode.Qinmidu) {
                showLoveValue(vh)
            } else {
                super.onBindViewHolder(vh, position, payloads)
            }
        } else {
            super.onBindViewHolder(vh, position, payloads)
        }
    }

    /**
     * Recomputes currentMode and refreshes the items of the old and the new mode
     */
    fun refresh() {
        val prev = currentMode
        currentMode = findFirstEnabledMode()
        // Both rows are notified because the highlight is computed in isModeEnabled, not stored in
        // items; nothing is notified when the winning mode is unchanged.
        if (prev != currentMode) {
            prev?.let {
                val pos = items.indexOfFirst { e -> e.mode == it }
                if (pos != -1) notifyItemChanged(pos)
            }
            currentMode?.let {
                val pos = items.indexOfFirst { e -> e.mode == it }
                if (pos != -1) notifyItemChanged(pos)
            }
        }
    }

    /**
     * Gives the first row in list order that isModeEnabled accepts, or null for an empty list or
     * when no row is accepted.
     */
    fun findFirstEnabledMode(): MenuMode? {
        return items.firstOrNull { isModeEnabled(it) }?.mode
    }

    /**
     * The first source that applies wins: transient selection, then current set, then the
     * per-ordinal result in enabled. The per-ordinal checks run even when a later source overrides
     * them.
     */
    fun isModeEnabled(skbEntry: SkbMenuEntry): Boolean {
        var enabled = false
        // Keeps only bits 8–15 of pinyinMode, and the mask removes the OR with 0xFF0000. For
        // example, 0x2005 becomes 0x2000 = 8192, which passes ordinal 19.
        val toInt = (0xFF0000 or SettingsManager.instance!!.layoutPrefs.pinyinMode.getValue()) and 0xFF00
        val schema = SettingsManager.instance!!.layoutPrefs.rimeInputMode.getValue()

        // Cases match on ordinal, so they follow MenuMode's declaration order; unlisted ordinals
        // stay false.
        when (skbEntry.mode.ordinal) {
            3 -> enabled = ThemeManager.getTheme().isOptionEnabled()

            5 -> enabled = ThemeManager.prefs.mnemonicLabel.getValue()

            6 -> enabled = SettingsManager.instance!!.keyPrefs.traditionalChinese.getValue()

            7 -> enabled = SettingsManager.instance!!.shortcutPrefs.abcNumberLineSetting.getValue()

            8 -> enabled = ThemeManager.settings.primaryOption.getValue()

            10 -> enabled = ThemeManager.settings.secondaryOption.getValue()

            11 -> enabled = FlowerTypefaceSettings.current != FlowerTypeface.Disabled

            12 -> enabled = SettingsManager.instance!!.keyPrefs.predictionEnabled.getValue()

            17 -> enabled = KeyboardLayout.instance.isSidebar()

            18 -> enabled = SettingsManager.instance!!.shortcutPrefs.oneHandedModSetting.getValue()

            // The compared values in hex are 8192 = 0x2000, 4096 = 0x1000, 24576 = 0x6000, 12288 =
            // 0x3000 and 28672 = 0x7000.
            19 -> enabled = toInt == 8192

            20 -> enabled = toInt == 4096 && schema == "pinyin"

            21 -> enabled = toInt == 24576

            22 -> enabled = toInt == 12288

            // Requires 0x1000 and a schema starting with "double_pinyin_" other than
            // "double_pinyin_ls17"; the schema "pinyin" is matched by ordinal 20 instead.
            23 -> {
                enabled = ( toInt == 4096 &&
                        schema.startsWith("double_pinyin_") &&
                        ("double_pinyin_ls17" != schema)
                        )
            }

            24 -> enabled = toInt == 28672

            25 -> enabled = KeyboardManager.getInstance().currentKeyboardName() == ImeState.ClipBoard

            27 -> enabled = KeyboardManager.getInstance().currentKeyboardName() == ImeState.PHRASES

            30 -> enabled = KeyboardManager.getInstance().currentKeyboardName() == ImeState.SYMBOL

            31 -> enabled = KeyboardManager.getInstance().currentKeyboardName() == ImeState.SYMBOL

            32 -> enabled = FlowerTypefaceSettings.current != FlowerTypeface.Disabled

            // Compares bits 8–15 of ImeState.inputType against 0x8000.
            33 -> enabled = (ImeState.inputType and 0xFF00) == 32768

            34 -> enabled = KeyboardManager.getInstance().currentKeyboardName() == ImeState.BANGHUIFU

            35 -> enabled = (KeyboardManager.getInstance().activeAiMode == MenuMode.Translate)

            36 -> enabled = (KeyboardManager.getInstance().activeAiMode == MenuMode.AiExpert)

            37 -> enabled = (KeyboardManager.getInstance().activeAiMode == MenuMode.Huiliao)

            38 -> enabled = KeyboardManager.getInstance().currentKeyboardName() == ImeState.HUASHU

            39 -> enabled = KeyboardManager.getInstance().currentKeyboardName() == ImeState.BANGRUNSE

            40 -> enabled = KeyboardManager.getInstance().currentKeyboardName() == ImeState.MIAOYU

            41 -> enabled = KeyboardManager.getInstance().activeAiMode == MenuMode.FestivalReminder

            45 -> enabled = KeyboardManager.getInstance().currentKeyboardName() == ImeState.VIP

            // Search counts as selected either through the AI mode or through the search keyboard.
            47 -> {
                val km = KeyboardManager.getInstance()
                enabled = km.activeAiMode == MenuMode.Search ||
                        km.currentKeyboardName() == ImeState.SEARCH
            }

            else -> {}
        }


        val selectedMode = selection.config
        val km = KeyboardManager.getInstance()
        val currentModeFromKm = km.activeAiMode
        var currentSet: MenuMode? = null
        if (currentModeFromKm != null && presetModes.contains(currentModeFromKm) &&
            items.any { it.mode == currentModeFromKm }
        ) {
            currentSet = currentModeFromKm
        } else {
            // 键盘栏状态，映射到预设的 MenuMode
            val keyboardType = km.getKeyboardType()
            var presetModeFromKeyboard: MenuMode? = null

            // ScreenCapture and Capture both map to MenuMode.Capture, and unmapped types leave
            // currentSet null.
            when (keyboardType) {
                KeyboardType.BangHuiFu -> {
                    presetModeFromKeyboard = MenuMode.Banghuifu
                }

                KeyboardType.BangRunse -> {
                    presetModeFromKeyboard = MenuMode.BangRunse
                }

                KeyboardType.Huashu -> {
                    presetModeFromKeyboard = MenuMode.Huashu
                }

                KeyboardType.Miaoyu -> {
                    presetModeFromKeyboard = MenuMode.Miaoyu
                }

                KeyboardType.Search -> {
                    presetModeFromKeyboard = MenuMode.Search
                }

                KeyboardType.Vip -> {
                    presetModeFromKeyboard = MenuMode.Vip
                }

                KeyboardType.Emojicon -> {
                    presetModeFromKeyboard = MenuMode.Emojicon
                }

                KeyboardType.TextEditor -> {
                    presetModeFromKeyboard = MenuMode.TextEdit
                }

                KeyboardType.ScreenCapture -> {
                    presetModeFromKeyboard = MenuMode.Capture
                }

                KeyboardType.Capture -> {
                    presetModeFromKeyboard = MenuMode.Capture
                }

                KeyboardType.SelectionActions -> {
                    presetModeFromKeyboard = MenuMode.SelectionActions
                }

                KeyboardType.Huiliao -> {
                    presetModeFromKeyboard = MenuMode.Huiliao
                }

                KeyboardType.AiExpert -> {
                    presetModeFromKeyboard = MenuMode.AiExpert
                }

                KeyboardType.OfflineTools -> {
                    presetModeFromKeyboard = MenuMode.OfflineTools
                }

                KeyboardType.VoiceInput -> {
                    presetModeFromKeyboard = MenuMode.VoiceInput
                }

                else -> {}
            }

            // A mapped mode with no row in items is ignored, so the per-ordinal result is used
            // instead.
            if (presetModeFromKeyboard != null && items.any { it.mode == presetModeFromKeyboard }) {
                currentSet = presetModeFromKeyboard
            }
        }

        // Once either source applies, only the row with the matching mode returns true and every
        // other row returns false, whatever its own setting.
        if (selectedMode != null) {
            return selectedMode == skbEntry.mode
        }

        if (currentSet != null) {
            return currentSet == skbEntry.mode
        }

        return enabled
    }

    /**
     * The effective mode is read before the change so that the row losing the highlight is
     * notified too, and distinct avoids notifying one row twice. Setting the same mode again
     * returns without recomputing currentMode, and null clears the selection.
     */
    fun setTransientSelection(mode: MenuMode?) {
        val prevEffective = findFirstEnabledMode()

        if (selection.config == mode) {
            return
        }
        selection.config = mode
        currentMode = findFirstEnabledMode()

        val toRefresh = listOfNotNull(prevEffective, currentMode).distinct()
        toRefresh.forEach { m ->
            val p = items.indexOfFirst { it.mode == m }
            if (p != -1) notifyItemChanged(p)
        }
    }

    /**
     * Rebinds only the first row with this mode; a mode with no row, including null, notifies
     * nothing.
     */
    fun notifyModeChanged(mode: MenuMode?) {
        val pos = items.indexOfFirst { it.mode == mode }
        if (pos != -1) notifyItemChanged(pos)
    }

    /**
     * Returns null for positions outside the list instead of throwing.
     */
    fun getMenuItem(position: Int): SkbMenuEntry? = items.getOrNull(position)

    // Undo (52) and redo (53) rows are dimmed and ignore taps while there is nothing to undo or redo.
    fun setUndoState(undo: Boolean, redo: Boolean) {
        firstGroupEnabled = undo
        secondGroupEnabled = redo
        // The flags are set before these notifies because the rebind reads them for alpha and
        // isEnabled.
        notifyModeChanged(MenuMode.Undo)
        notifyModeChanged(MenuMode.Redo)
    }

    fun refreshFlowerTypeface() = notifyModeChanged(MenuMode.FlowerTypeface)

    /**
     * The diff runs against the old list, and items must hold the new list before dispatch because
     * the resulting rebinds and getItemCount read it.
     */
    fun setItems(newItems: List<SkbMenuEntry>) {
        val diff = DiffUtil.calculateDiff(ListDiffCallback(items, newItems))
        items = newItems
        diff.dispatchUpdatesTo(this)
    }

    /**
     * Returns the Qinmidu row's position, or -1 when there is none. The payload notify fires only
     * when the row exists and the value changed: 40 to 40 logs but rebinds nothing. The value is
     * stored even without a row, so a later full bind shows it.
     */
    fun updateLoveValue(newValue: Int):Int {
        val oldValue = loveValue
        loveValue = newValue
        val userCount = items.indexOfFirst { it.mode == MenuMode.Qinmidu }
        if (userCount != -1 && oldValue != newValue) {
            notifyItemChanged(userCount, "payload_qinmidu")
        }
        Log.d("demoImeSDK-Qinmidu", "updateQinmidu old=$oldValue new=$newValue position=$userCount visible=${userCount != -1}")
        return userCount
    }
}
