/*
 * Builds a themed panel that shows every ChatScene as a tappable button in a grid below a title.
 * Colors come from the active theme at construction. The scene passed as selected is drawn in
 * accent colors, and tapping any button reports its scene through onSelected. Nothing here changes
 * the highlight after construction.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.solravex.imemodule.data.theme.ThemeManager

class ScenePickerView(
    context: Context,
    selected: ChatScene,
    onSelected: (ChatScene) -> Unit
) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        // The theme is read once, so later theme changes do not recolor this view.
        val t = ThemeManager.getActiveTheme()
        setBackgroundColor(t.backgroundColor())
        setPadding(DrawableUtils2.dpToPx(context, 12), DrawableUtils2.dpToPx(context, 8), DrawableUtils2.dpToPx(context, 12), DrawableUtils2.dpToPx(context, 10))

        val title = TextView(context).apply {
            text = "选择场景"
            textSize = 15f
            setTextColor(t.keyTextColor())
            gravity = Gravity.CENTER_VERTICAL
        }
        // Fixed 34dp title row; the grid below takes the remaining height.
        addView(title, LayoutParams(LayoutParams.MATCH_PARENT, DrawableUtils2.dpToPx(context, 34)))

        val grid = GridLayout(context).apply {
            columnCount = 3
            // Three columns by four rows gives twelve cells of equal weight.
            rowCount = 4
        }
        ChatScene.all().forEach { scene ->
            val button = TextView(context).apply {
                text = scene.title()
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                gravity = Gravity.CENTER
                includeFontPadding = true
                isSingleLine = true
                // Both the TextView and View minimums are cleared, so only the weighted cell size
                // decides the button size.
                minWidth = 0
                minimumWidth = 0
                minHeight = 0
                minimumHeight = 0
                setPadding(DrawableUtils2.dpToPx(context, 6), 0, DrawableUtils2.dpToPx(context, 6), 0)
                isClickable = true
                isFocusable = true
                setTextColor(if (scene == selected) t.accentKeyTextColor() else t.keyTextColor())
                background = DrawableUtils2.createRoundedDrawable(context, if (scene == selected) t.accentKeyBackgroundColor() else t.keyBackgroundColor(), 6)
                // A click only reports the scene; the highlight stays as it was built.
                setOnClickListener { onSelected(scene) }
            }
            val params = GridLayout.LayoutParams().apply {
                // Zero size with weight 1 on both specs makes the cells share the grid's space
                // equally.
                width = 0
                height = 0
                columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                setMargins(DrawableUtils2.dpToPx(context, 5), DrawableUtils2.dpToPx(context, 5), DrawableUtils2.dpToPx(context, 5), DrawableUtils2.dpToPx(context, 5))
            }
            grid.addView(button, params)
        }
        // Height 0 with weight 1 lets the grid fill all the height left below the title.
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }
}
