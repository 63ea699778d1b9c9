/*
 * Builds a small badge view: the given text centered in a frame, plus a small fixed label pinned
 * to the top-end corner when TextRules.isMultiChar(text) holds. Both labels use the theme's text
 * color and take their sizes from SettingsStoreHolder, and root exposes the frame.
 */
package unnamed

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.solravex.imemodule.data.theme.Theme
import com.solravex.imemodule.view.popup.AutoScaleTextView
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.frameLayout
import splitties.views.dsl.core.wrapContent

class TextBadgeUi(
    override val ctx: Context,
    val theme: Theme,
    text: String,
) : Ui {
    val textView = AutoScaleTextView(ctx).apply {
        id = View.NO_ID
        this.text = text
        scaleMode = ScaleMode.Proportional
        // The size is set in pixels as the big scale times 1.2, so a big scale of 40 gives 48 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsStoreHolder.instance.getBigScale() * 1.2f)
        setTextColor(theme.getTextColor())
    }

    val halfTextView = AutoScaleTextView(ctx).apply {
        id = View.NO_ID
        this.text = "半"
        // 3 dp of padding, converted by density; at density 2.0 this is 6 px.
        val padding = (3 * context.resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        scaleMode = ScaleMode.Proportional
        setTextSize(TypedValue.COMPLEX_UNIT_PX, SettingsStoreHolder.instance.getSmallScale() * 0.8f)
        setTextColor(theme.getTextColor())
    }

    val layout = ctx.frameLayout {
        id = View.NO_ID
        addView(
            textView,
            FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
                gravity = Gravity.CENTER
            },
        )

        // The corner label is always created but is attached only for text the rule accepts.
        // Otherwise the frame holds just the centered text.
        if (TextRules.isMultiChar(text)) {
            addView(
                halfTextView,
                FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
                    gravity = Gravity.END or Gravity.TOP
                },
            )
        }
    }

    override val root: View
        get() = layout
}
