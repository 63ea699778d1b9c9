/*
 * Keeps the enter key and shift key icon states of a handwriting keyboard view in step with the
 * current input mode, and passes viewport changes down to that view. updateEnterKeyState sets the
 * state of key 66 and, in English mode, of key -1, then ends by calling updateEnterKeyLabel, which
 * rewrites the label of key 28 or 66. keyboardView is shared state: updateEnterKeyState requires
 * it to be set, while the label, metrics and hide paths skip their view work when it is null.
 */
package unnamed

import android.content.Context
import com.luck.inputcore.core.Kernel

abstract class BaseImeController(
    context: Context?,
    inputView: InputView,
    viewportMetrics: ViewportMetrics?
) : KeyboardHeightView(context!!, inputView, viewportMetrics) {
    var keyboardView: HandWritingView? = null

    fun updateEnterKeyState() {
        val kv = keyboardView!!
        if (ImeModes.isEnglishMode()) {
            (kv.mSoftKeyboard?.findKeyByCode(66) as ThemedIconItem?)?.also {
                // In English mode the enter key shows state 4 while phrases are being added, and
                // otherwise the action held in ImeModes.enterKeyState.
                val enterState = if (kv.mService!!.addPhrases2) 4 else ImeModes.enterKeyState.enterAction
                if (it.state != enterState) {
                    it.state = enterState
                }
                val iconItem = kv.mSoftKeyboard?.findKeyByCode(-1) as ThemedIconItem?
                if (iconItem != null) {
                    // States 0..2 and 3..5 form two icon sets. The alt-icon preference adds 3 to
                    // move into the upper set or subtracts 3 to move back: shift state 1 with the
                    // preference on becomes 4, and 4 with it off becomes 1. Indexes outside 0..5
                    // pass through unchanged.
                    var iconIndex = ImeModes.enterKeyState.shiftState
                    val useAltIcon = SettingsManager.instance!!.keyPrefs.enterIconAlt.get()
                    if (useAltIcon && iconIndex in 0..2) {
                        iconIndex += 3
                    } else if (!useAltIcon && iconIndex in 3..5) {
                        iconIndex -= 3
                    }
                    if (iconItem.state != iconIndex) {
                        iconItem.state = iconIndex
                    }
                    // On the English path the view is relaid out and marked dirty whenever the key
                    // at -1 exists, even when neither state changed.
                    kv.requestLayout()
                    kv.markDirty()
                }
            }
        } else {
            val keyEnter = kv.mSoftKeyboard?.findKeyByCode(66) as ThemedIconItem?
            if (keyEnter != null) {
                // Outside English mode an active search also forces state 4, and only the changed
                // key is invalidated, with no full relayout.
                val enterState = if (kv.mService!!.addPhrases2 || kv.mService!!.searchActive) {
                    4
                } else ImeModes.enterKeyState.enterAction
                if (keyEnter.state != enterState) {
                    keyEnter.state = enterState
                    kv.invalidateKey(keyEnter)
                }
            }
        }
        updateEnterKeyLabel()
    }

    fun updateEnterKeyLabel() {
        val kv = keyboardView ?: return
        // Chinese mode picks key 28, and AI expert editing in any other mode picks key 66. With
        // neither condition the method returns without touching a label. The label then goes by
        // priority: "生成" while AI expert editing, "重输" while there is composing input, and "换行"
        // otherwise.
        val code = if (inputView.isAiExpertEditing() && ImeModes.isChineseMode())
            28
        else if (inputView.isAiExpertEditing())
            66
        else if (ImeModes.isChineseMode())
            28
        else
            return
        
        kv.softKeyboard.findKeyByCode(code)?.let { key ->
            val label = if (inputView.isAiExpertEditing()) "生成"
                        else if (Kernel.hasComposingInput) "重输"
                        else "换行"
            // The label is written and the view marked dirty only when the text actually differs.
            if (key.label != label) {
                key.label = label
                kv.markDirty()
            }
        }
    }

    override fun updateViewportMetrics(metrics: ViewportMetrics?) {
        // Equal metrics return early, so nothing is relaid out and no height change is notified.
        if (viewportMetrics == metrics) return
        super.updateViewportMetrics(metrics)
        keyboardView?.let { kv ->
            if (kv.viewportMetrics != metrics) {
                kv.viewportMetrics = metrics
                kv.cachedBitmap = null
                kv.requestLayout()
                kv.markDirty()
            }
        }
        // Runs even when keyboardView is null, so the height notification does not depend on a
        // view being attached.
        notifyHeightChanged()
    }

    fun hideWithReason(reason: String) {
        // Does nothing when no keyboardView is attached.
        keyboardView?.resetTouchState(reason)
    }
}
