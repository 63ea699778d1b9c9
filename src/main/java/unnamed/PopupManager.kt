/*
 * Shows key popups and tip bubbles for the keyboard inside one shared FrameLayout. At most one
 * popup (a KeyPickerPopup from showMenu or a SwipeMenuPopup from showPopupView) and one tip are
 * held at a time. dismiss removes both and returns the tip to a reuse pool. Every view is anchored
 * bottom-left, with margins computed from a keyboard size snapshot set by setKeyboardSize. When no
 * snapshot is set, the margins come from the KeyboardLayout singleton, which is created on demand.
 */
package unnamed

import android.graphics.Rect
import android.util.LayoutDirection
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.solravex.imemodule.application.ImeSdkApplication
import com.solravex.imemodule.data.theme.ThemeManager
import java.util.LinkedList
import kotlin.ranges.coerceAtLeast
import splitties.views.dsl.core.wrapCtxIfNeeded

class PopupManager {

    var popup: GridLayoutBase? = null
        private set
    var tip: TipPopupUi? = null
        private set

    /** The symbol row follows the finger while a long-pressed key's popup is open. */
    val dragTracker: KeyPickerPopup?
        get() = popup as? KeyPickerPopup
    /**
     * Tip views taken off screen by dismiss; showTip reuses one of these before building a new
     * one.
     */
    private val recycledTips = LinkedList<TipPopupUi>()

    /**
     * Snapshot of the usable keyboard area. While it is null, width and height come from
     * KeyboardLayout.instance and an extra bottom lift is added.
     */
    private var keyboardSize: ViewportMetrics? = null

    /**
     * Both offsets are kept at zero or above by setKeyboardSize, so -5 is stored as 0.
     */
    private var verticalOffset = 0
    private var horizontalOffset = 0

    /**
     * Read once on first use, so later changes to the size-scale preference do not reach this
     * manager.
     */
    private val scale: Float by lazy {
        ThemeManager.prefs.sizeScale.getValue().toFloat()
    }

    val rootLayout: FrameLayout by lazy { createRootLayout() }

    private fun createRootLayout(): FrameLayout {
        return FrameLayout(ImeSdkApplication.context.wrapCtxIfNeeded(0)).apply {
            id = -1
            // Forced left-to-right so that Gravity.LEFT and leftMargin measure from the left edge
            // even under an RTL locale.
            layoutDirection = LayoutDirection.LTR
            isFocusable = false
            isClickable = false
        }
    }

    /**
     * Offsets are clamped before they are stored. The trailing dismiss closes any popup and tip
     * placed under the previous size.
     */
    fun setKeyboardSize(sizePair: ViewportMetrics?, verticalOffset: Int, horizontalOffset: Int) {
        this.keyboardSize = sizePair
        this.verticalOffset = verticalOffset.coerceAtLeast(0)
        this.horizontalOffset = horizontalOffset.coerceAtLeast(0)
        dismiss()
    }

    fun dismiss() {
        popup?.let {
            popup = null
            rootLayout.removeView(it.root)
        }
        tip?.let {
            tip = null
            rootLayout.removeView(it.root)
            recycledTips.add(it)
        }
    }

    fun showMenu(menus: Array<String>, rect: Rect) {
        // The snapshot width wins; otherwise the singleton is created if absent and its
        // keyboardWidth is used.
        val keyboardWidth = keyboardSize?.safeWidthPx ?: run {
            KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }
            KeyboardLayout.instance!!.keyboardWidth
        }
        // Each key cell is a tenth of the keyboard width, so 1080 px gives 108 px.
        val popupMenu = KeyPickerPopup(
            octGridConfig = rect,
            onDismiss = this::dismissFromKeyboardUi,
            scale = scale,
            keySize = keyboardWidth / 10,
            menus = menus
        )

        // Without a snapshot, the popup is lifted by keyGap on a compact layout, or else by bottom
        // padding plus fontSize plus getPopupBaseOffset. With a snapshot, no extra lift is added.
        val bottomMargin = if (keyboardSize == null) {
            KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }
            if (KeyboardLayout.instance!!.isCompactLayout()) {
                KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }
                KeyboardLayout.instance!!.keyGap
            } else {
                SettingsManager.instance!!.layoutPrefs.keyboardPaddingBottomNormal.getValue() +
                        (KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }).fontSize +
                        getPopupBaseOffset()
            }
        } else 0

        rootLayout.addView(
            popupMenu.root,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.BOTTOM or Gravity.LEFT
                // Distance from the root's bottom is the extra lift plus the keyboard height minus
                // the key's bottom, so 0 + 820 - 300 gives 520 px.
                this.bottomMargin = bottomMargin + getVerticalOffset() - rect.bottom
                leftMargin = horizontalOffset + rect.left + popupMenu.horizontalOffset
            }
        )

        // dismiss runs after the new view is added but before popup is reassigned, so it removes
        // only the previous popup and any tip.
        dismiss()
        popup = popupMenu
    }

    private fun dismissFromKeyboardUi(menu: GridLayoutBase) = dismiss()

    /**
     * Uses the same placement and replacement order as showMenu, but builds a swipe menu whose
     * first item is pair.
     */
    fun showPopupView(pair: Pair<*, String>, rect: Rect, useVerticalLayout: Boolean) {
        val keyboardWidth = keyboardSize?.safeWidthPx ?: run {
            KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }
            KeyboardLayout.instance!!.keyboardWidth
        }
        // Width scales with the label: label length times a tenth of the keyboard width, halved.
        // Three characters at 1080 px give 3 * 108 / 2 = 162.
        val popupMenu = SwipeMenuPopup(
            octGridConfig = rect,
            onDismiss = this::dismissPopupMenu,
            scale = scale,
            keySize = pair.second.length * (keyboardWidth / 10) / 2,
            isVertical = useVerticalLayout,
            firstMenuItem = pair
        )

        val bottomMargin = if (keyboardSize == null) {
            KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }
            if (KeyboardLayout.instance!!.isCompactLayout()) {
                KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }
                KeyboardLayout.instance!!.keyGap
            } else {
                SettingsManager.instance!!.layoutPrefs.keyboardPaddingBottomNormal.getValue() +
                        (KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }).fontSize +
                        getPopupBaseOffset()
            }
        } else 0

        rootLayout.addView(
            popupMenu.root,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.BOTTOM or Gravity.LEFT
                this.bottomMargin = bottomMargin + getVerticalOffset() - rect.bottom
                leftMargin = horizontalOffset + rect.left + popupMenu.horizontalOffset
            }
        )

        dismiss()
        popup = popupMenu
    }

    fun showTip(content: String, bounds: Rect) {
        // A tip already on screen only gets new text; bounds are ignored and the tip keeps its
        // position.
        tip?.let {
            val startedAt = System.currentTimeMillis()
            it.messageView.text = content
            return
        }

        // Theme and scale are applied on every show, whether the tip comes from the pool or is
        // new.
        val popupView = recycledTips.poll() ?: TipPopupUi(ImeSdkApplication.context)
        val startedAt = System.currentTimeMillis()
        popupView.applyTheme(ThemeManager.currentTheme(), scale)
        popupView.messageView.text = content

        val bottomMargin = if (keyboardSize == null) {
            KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }
            if (KeyboardLayout.instance!!.isCompactLayout()) {
                KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }
                KeyboardLayout.instance!!.keyGap
            } else {
                SettingsManager.instance!!.layoutPrefs.keyboardPaddingBottomNormal.getValue() +
                        (KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }).fontSize +
                        getPopupBaseOffset()
            }
        } else 0
        // Unlike popups, the tip is sized exactly to bounds and gets no popup horizontal offset.
        // Showing it does not close an open popup.
        rootLayout.addView(
            popupView.root,
            FrameLayout.LayoutParams(bounds.width(), bounds.height()).apply {
                gravity = Gravity.BOTTOM or Gravity.LEFT
                this.bottomMargin = bottomMargin + getVerticalOffset() - bounds.bottom
                leftMargin = horizontalOffset + bounds.left
            }
        )

        tip = popupView
    }

    /**
     * Gives the base height for bottom margins. With a snapshot it is safeHeightPx plus
     * verticalOffset, so 800 + 20 gives 820. Without one it is the singleton's totalHeight plus
     * keyRadius.
     */
    fun getVerticalOffset(): Int {
        return if (keyboardSize != null) {
            keyboardSize!!.safeHeightPx + verticalOffset
        } else {
            KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }
            KeyboardLayout.instance!!.totalHeight + (KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }).keyRadius
        }
    }

    /**
     * Both onDismiss callbacks ignore the menu passed in and close the popup and the tip alike.
     */
    private fun dismissPopupMenu(menu: GridLayoutBase) = dismiss()

    companion object {
        // Returns keyInnerHeight when FullDisplayKeyboardStore reports visibility for the current
        // orientation and compactness, and 0 otherwise.
        fun getPopupBaseOffset(): Int {
            KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }
            return if (FullDisplayKeyboardStore.currentState().isVisible(KeyboardLayout.instance!!.landscape, KeyboardLayout.instance!!.isCompactLayout())) {
                KeyboardLayout.instance ?: KeyboardLayout().also { KeyboardLayout.instance = it }
                KeyboardLayout.instance!!.keyInnerHeight
            } else 0
        }

        // Shared slot for a manager; nothing in this class assigns it.
        var instance: PopupManager? = null

        // Clears the size snapshot and both offsets, which also closes any open popup.
        @JvmStatic
        fun reset(manager: PopupManager) {
            manager.setKeyboardSize(null, 0, 0)
        }
    }
}
