/*
 * Shows a one-line voice status bar: a bold title that fills the free width, then a small coloured
 * dot, a single-line message and an optional elapsed-time label. Callers drive it through
 * showStatus, which records the active and error flags, updates only texts that changed, and then
 * reapplies the theme. applyTheme reads the current theme on each call, so calling it again after
 * a theme switch recolours the view without changing its state.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.solravex.imemodule.data.theme.ThemeManager

class VoiceStatusView(context: Context) : LinearLayout(context) {
    private val titleView = TextView(context).apply {
        text = "语音"
        textSize = 15f
        includeFontPadding = false
        setTypeface(typeface, Typeface.BOLD)
        gravity = Gravity.CENTER_VERTICAL
    }
    private val indicatorView = View(context)

    private val messageView = TextView(context).apply {
        textSize = 11f
        includeFontPadding = false
        gravity = Gravity.CENTER_VERTICAL
        maxLines = 1
    }
    private val durationView = TextView(context).apply {
        textSize = 11f
        typeface = Typeface.MONOSPACE
        includeFontPadding = false
        gravity = Gravity.CENTER_VERTICAL
    }

    /**
     * Readable from outside but set only by showStatus; they choose the dot colour in applyTheme.
     */
    var active: Boolean = false
        private set
    var error: Boolean = false
        private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(context.dpToPx(5), 0, context.dpToPx(4), 0)
        addView(titleView, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        addView(indicatorView, LayoutParams(context.dpToPx(5), context.dpToPx(5)).apply {
            marginEnd = context.dpToPx(6)
        })
        addView(messageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        addView(durationView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT).apply {
            marginStart = context.dpToPx(8)
        })
        // Starts in an inactive, error-free state with a connecting message and no duration shown.
        showStatus("正在连接", 0L, active = false, error = false)
    }

    fun showStatus(message: String, durationMs: Long, active: Boolean, error: Boolean) {
        this.active = active
        this.error = error
        // Comparing first avoids calling setText with an identical string, which could request a
        // needless relayout.
        if (messageView.text.toString() != message) {
            messageView.text = message
        }
        // The duration is hidden only when it is non-positive and the status is inactive; an
        // active status at 0 ms still shows a formatted zero.
        val durationText = if (durationMs <= 0L && !active) {
            ""
        } else {
            DurationFormatter.format(durationMs)
        }
        if (durationView.text.toString() != durationText) {
            durationView.text = durationText
        }
        durationView.visibility = if (durationText.isEmpty()) GONE else VISIBLE
        applyTheme()
    }

    fun applyTheme() {
        val p = ThemePaletteFactory.createPalette(ThemeManager.current())
        titleView.setTextColor(p.accent)
        messageView.setTextColor(p.secondary)
        durationView.setTextColor(p.secondary)
        indicatorView.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            // Error takes priority over active: when both flags are true, the dot uses the error
            // colour.
            setColor(when {
                error -> p.error
                active -> p.success
                else -> p.secondary
            })
        }
    }
}
