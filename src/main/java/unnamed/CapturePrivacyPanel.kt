package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.ThemeManager

/**
 * The capture privacy notice (ImeState 16): what 识图 captures and what the image is used for. Its
 * button closes the notice and opens 识图.
 */
class CapturePrivacyPanel(context: Context, inputView: InputView) : KeyboardHeightView(context, inputView, 0) {
    val menuMode: MenuMode = MenuMode.CapturePrivacy

    /** The menu that the notice's button switches. */
    val menuHost: InputView
        get() = inputView

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.activity_screen_privacy, this, false)
        root.findViewById<View>(R.id.btn_close_privacy)!!.setOnClickListener(SearchClickListener3(this))
        addView(root, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))
        notifyHeightChanged()
    }

    override fun notifyHeightChanged() {
        val theme = ThemeManager.current()
        setBackgroundColor(theme.backgroundColor())
        ScreenshotPanel.applyTextColor(this, theme.textColor())
    }
}
