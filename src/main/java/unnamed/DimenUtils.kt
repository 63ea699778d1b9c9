/*
 * Returns defaultValue converted from dp to pixels using the panel view's context.
 */
package unnamed

import splitties.dimensions.dp

object DimenUtils {
    @JvmStatic
    fun dimenPixels(panelView: AiPanelView, resName: String, defaultValue: Int): Int {
        return panelView.context.dp(defaultValue)
    }
}
