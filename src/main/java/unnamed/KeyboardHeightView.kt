/*
 * A ConstraintLayout that sizes itself to the viewport metrics, or else to the shared
 * KeyboardLayout width and toolbar height, and can overlay a panel for adjusting the keyboard
 * height. addHeightShadowView inflates that panel and wires its controls: reset sets the height
 * ratio to 0.3, confirm removes the panel, dragging the top handle changes the ratio in 0.01
 * steps, and the move handle passes touches to InputView.handleDragTouch. Each ratio change is
 * stored in the preference that matches the orientation. The layout, the keyboard layouts and the
 * keyboard cache are then rebuilt, and notifyHeightChanged runs last.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.solravex.imemodule.R
import kotlin.math.abs

/**
 * Adjustable keyboard height view.
 */
abstract class KeyboardHeightView : ConstraintLayout {

    /**
     * Passes 0 on to the next constructor, which ignores that int and uses null metrics.
     */
    constructor(context: Context, inputView: InputView) : this(context, inputView, 0)

    constructor(context: Context, inputView: InputView, i: Int) : this(context, inputView, null)

    /**
     * One-element array holding the Y of the last ACTION_DOWN or of the last move that changed the
     * ratio. The 20-pixel drag threshold is measured from it.
     */
    private val lastTouchY = FloatArray(1)

    /**
     * Hook called after every reset and every ratio step from a drag. It does nothing unless a
     * subclass overrides it.
     */
    open fun notifyHeightChanged() {}

    constructor(
        context: Context,
        inputView: InputView,
        viewportMetrics: ViewportMetrics?
    ) : super(context) {
        this.context = context
        this.inputView = inputView
        this.viewportMetrics = viewportMetrics
    }

    private val context: Context

    @JvmField
    val inputView: InputView
    /**
     * While this is null, onMeasure falls back to the KeyboardLayout sizes.
     */
    var viewportMetrics: ViewportMetrics? = null

    /**
     * Setting metrics equal to the current ones (by equals) causes no layout pass.
     */
    open fun updateViewportMetrics(metrics: ViewportMetrics?) {
        if (viewportMetrics == metrics) return
        viewportMetrics = metrics
        requestLayout()
    }

    /**
     * The parent's specs are ignored. Both dimensions are forced to EXACTLY the safe viewport
     * size, or else to the keyboard width and the toolbar height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(
                if (viewportMetrics != null)
                    viewportMetrics!!.safeWidthPx
                else KeyboardLayout.getInstance().keyboardWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(
                if (viewportMetrics != null)
                    viewportMetrics!!.safeHeightPx
                else KeyboardLayout.getInstance().toolbarHeight, View.MeasureSpec.EXACTLY))
    }

    @SuppressLint("ClickableViewAccessibility")
    fun addHeightShadowView() {
        // The panel is inflated without attaching and then added by hand, so the same reference
        // can be given to onSureClick for removal.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_ime_keyboard_height_shadow, this, false)
        addView(view)
        view.findViewById<View>(R.id.ll_keyboard_height_reset)!!.setOnClickListener { view1 ->
            run { onResetClick(this, view1) }
        }
        view.findViewById<View>(R.id.ll_keyboard_height_sure)!!.setOnClickListener { view1 ->
            run {
                onSureClick(this, view1, view)
            }
        }
        view.findViewById<View>(R.id.iv_keyboard_height_Top)!!
            .setOnTouchListener { v: View?, event: MotionEvent? ->
                onTopTouch(this, v!!, event!!)
        }
        // Touches on the move handle go straight to the InputView, and its result decides whether
        // the gesture is consumed.
        view.findViewById<View>(R.id.iv_keyboard_move)!!
            .setOnTouchListener { v: View?, event: MotionEvent? ->
                onMoveTouch(this, v, event!!)
        }
    }

    companion object {
        private fun onMoveTouch(heightView: KeyboardHeightView, v: View?, event: MotionEvent): Boolean {
            return heightView.inputView.handleDragTouch(event)
        }

        private fun onSureClick(heightView: KeyboardHeightView, v: View, view: View) {
            heightView.removeView(view)
        }

        private fun onResetClick(heightView: KeyboardHeightView, v: View) {
            // The reset ratio is stored under the key that updateLayout reads: the landscape one
            // only in landscape without the compact layout.
            KeyboardLayout.getInstance().keyboardHeightRatio = 0.3f
            val settings = SettingsManager.instance!!
            if (KeyboardLayout.getInstance().landscape && !KeyboardLayout.getInstance().isCompactLayout()) {
                settings.layoutPrefs.keyboardHeightRatioLandscape.storeValue(0.3f)
            } else {
                settings.layoutPrefs.keyboardHeightRatio.storeValue(0.3f)
            }
            // The rebuild runs only after the new ratio is stored, and in the same order that each
            // drag step uses.
            KeyboardLayout.getInstance().updateLayout()
            KeyboardLayouts.getInstance().reload()
            KeyboardManager.getInstance().clearCache()
            heightView.notifyHeightChanged()
        }

        /**
         * Always returns true, so the handle keeps receiving the rest of the gesture.
         */
        private fun onTopTouch(heightView: KeyboardHeightView, v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    heightView.lastTouchY[0] = event.y
                }

                MotionEvent.ACTION_MOVE -> {
                    val y = event.y
                    // Only moves of more than 20 px from the reference count. For example,
                    // starting from y=100, a move to 125 changes the ratio and resets the
                    // reference to 125, while a move to 115 does nothing.
                    if (abs((y - heightView.lastTouchY[0]).toDouble()) > 20.0) {
                        var ratio = KeyboardLayout.getInstance().keyboardHeightRatio
                        // Dragging up (smaller y) adds 0.01. Dragging down subtracts 0.01 only
                        // while the result stays above zero, so 0.005 stays 0.005.
                        ratio = if (y < heightView.lastTouchY[0]) ratio + 0.01f
                            else if (ratio - 0.01f > 0f) ratio - 0.01f else ratio
                        heightView.lastTouchY[0] = y
                        val layout = KeyboardLayout.getInstance()
                        layout.keyboardHeightRatio = ratio
                        if (layout.landscape && !layout.isCompactLayout()) {
                            SettingsManager.instance!!.layoutPrefs.keyboardHeightRatioLandscape.storeValue(ratio)
                        } else {
                            SettingsManager.instance!!.layoutPrefs.keyboardHeightRatio.storeValue(ratio)
                        }
                        KeyboardLayout.getInstance().updateLayout()
                        KeyboardLayouts.getInstance().reload()
                        KeyboardManager.getInstance().clearCache()
                        heightView.notifyHeightChanged()
                        // The root view gets full width and the recomputed toolbar height,
                        // replacing its previous layout params.
                        heightView.rootView.layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            KeyboardLayout.getInstance().toolbarHeight)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // On release performClick is called, so click handling and accessibility see
                    // the tap.
                    v.performClick()
                }
            }
            return true
        }
    }
}
