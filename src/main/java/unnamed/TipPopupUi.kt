package unnamed

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.solravex.imemodule.data.theme.Theme
import splitties.views.dsl.core.Ui

/** The balloon over a pressed key (PopupManager.showTip): the key's label, or empty under a popup. */
class TipPopupUi(override val ctx: Context) : Ui {
    val messageView = TextView(ctx).apply { gravity = Gravity.CENTER }

    override val root = FrameLayout(ctx).apply {
        addView(messageView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    fun applyTheme(theme: Theme, scale: Float) {
        root.background = GradientDrawable().apply { setColor(theme.keyPressedColor()) }
        messageView.setTextColor(theme.keyTextColor())
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f * scale)
    }
}
