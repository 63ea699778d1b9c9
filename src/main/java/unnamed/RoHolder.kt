package unnamed

import android.graphics.Rect
import android.widget.TextView

// Placeholder: Keyboard behaviour: number and text-edit keyboards, side symbol columns, long-press popups, repeat, swipes, sound and vibration, undo and redo
class RoHolder {
    val popup: Popup? = null
    val tip: Tip? = null
    val dragTracker: DragTracker? = null

    fun showTip(content: String, bounds: Rect) {}
    fun showMenu(menus: Array<String>, rect: Rect) {}
    fun showPopupView(pair: Pair<*, String>, rect: Rect, useVerticalLayout: Boolean) {}
    fun dismiss() {}

    interface Popup {
        val horizontalOffset: Int
        val count: Int
        fun getSelection(): Pair<KeyKind, String>
        fun setProgress(progress: Float)
        fun handleTouch(x: Float, y: Float): Boolean
    }

    interface Tip {
        val messageView: TextView
    }

    interface DragTracker {
        val offsetX: Float
        fun offsetY(): Float
        fun moveBy(dx: Float, dy: Float)
    }

    companion object {
        private val instance = RoHolder()

        @JvmStatic
        fun getInstance(): RoHolder = instance
    }
}
