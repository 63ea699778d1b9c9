package unnamed

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.solravex.imemodule.R

/**
 * The first-run layout choice: a title, one row per layout option (InputModeSwitcher's options)
 * and a skip row. A tap on a row hands its option to [onSelected]; the skip row calls [onSkip].
 */
class OnboardingPanel(
    context: Context,
    options: List<Any>,
    onSelected: (Any) -> Unit,
    onSkip: () -> Unit,
) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        addView(row(context.getString(R.string.input_layout_onboarding_title)))
        for (option in options) {
            val title = if (option is InputLayoutOption) context.getString(option.titleRes) else option.toString()
            addView(row(title).apply { setOnClickListener { onSelected(option) } })
        }
        addView(row(context.getString(R.string.input_layout_onboarding_skip)).apply { setOnClickListener { onSkip() } })
    }

    private fun row(text: String) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
    }
}
