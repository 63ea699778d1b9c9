/*
 * Hosts one AI panel that fills a keyboard-height container, sized from the shared keyboard
 * layout. The panel is created at construction and can be swapped for a retained one. onMeasure
 * derives the height and measures the panel exactly, onLayout fills the container, and a
 * height-change notice reapplies the current theme.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.solravex.imemodule.data.theme.ThemeManager

class PanelContainer(context: Context, inputView: InputView) :
    KeyboardHeightView(context, inputView, 0) {
    private var panel: AiPanelView

    init {
        this.panel = AiPanelView(context, inputView.aiExpertCallbacks)
        // 添加面板到容器
        addView(this.panel, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))
    }

    fun getPanel(): AiPanelView {
        return panel
    }

    /**
     * Each step can run alone: a retained panel equal to the current one is still moved here if it
     * sits in another parent.
     */
    fun setPanel(retainedPanel: AiPanelView) {
        // 从容器中移除旧面板
        if (this.panel != retainedPanel) {
            (panel.getParent() as? ViewGroup)?.removeView(panel)
            this.panel = retainedPanel
        }

        // 添加面板到容器
        if (panel.getParent() != this@PanelContainer) {
            (panel.getParent() as? ViewGroup)?.removeView(panel)
            addView(panel, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))
        }
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // Creates the shared layout on first use, so measuring works even before anything else has
        // set it.
        if (KeyboardLayout.Companion.instance == null) {
            KeyboardLayout.Companion.instance = KeyboardLayout()
        }
        val layout = KeyboardLayout.Companion.instance

        val toolbarHeight = layout!!.toolbarHeight
        val keyAreaHeight = layout.keyHeight
        val screenHeight = layout.screenHeight

        val density = getResources().getDisplayMetrics().density
        val isLandscape = layout.isLandscape()

        val safeDensity = density.coerceAtLeast(1f)
        val safeKeyHeight = keyAreaHeight.coerceAtLeast(0)
        val screenRatio = if (isLandscape) 0.84f else 0.66f
        val preferredPanelMax = ((if (isLandscape) 360 else 422) * safeDensity).toInt()
        val minPanelHeight = maxOf(((if (isLandscape) 64 else 120) * safeDensity).toInt() + toolbarHeight, ((if (isLandscape) 260 else 422) * safeDensity).toInt())
        val panelMax = minOf(minPanelHeight, preferredPanelMax)
        // Portrait example with density 2, toolbar 100, key height 500 and screen 2000: both
        // limits are 844, so panelMax is 844. Key plus panel is 1344, which exceeds 66% of the
        // screen (1320), so the target is 1320 and the content is 820.
        val targetHeight = maxOf(toolbarHeight, minOf(safeKeyHeight + panelMax, (screenHeight * screenRatio).toInt()))

        val contentHeight = targetHeight - keyAreaHeight

        val actualWidth = layout.keyboardWidth
        // Clamped to at least 1 so the exact spec stays positive when the target is at or below
        // the key height.
        val actualHeight = contentHeight.coerceAtLeast(1)

        this.panel.measure(View.MeasureSpec.makeMeasureSpec(actualWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(actualHeight, View.MeasureSpec.EXACTLY))
        setMeasuredDimension(actualWidth, actualHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        this.panel.layout(0, 0, getMeasuredWidth(), getMeasuredHeight())
    }

    override fun notifyHeightChanged() {
        this.panel.applyTheme(ThemeManager.current())
    }
}
