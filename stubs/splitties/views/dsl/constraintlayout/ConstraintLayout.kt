// Stand-in for splitties-views-dsl-constraintlayout (com.louiscad.splitties, not served by the
// registries here): constraintLayout, lParams and the constraint helpers that the keyboard's view
// code calls.
package splitties.views.dsl.constraintlayout

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.view
import splitties.views.existingOrNewId

private const val PARENT = ConstraintLayout.LayoutParams.PARENT_ID

inline fun Context.constraintLayout(
    id: Int = View.NO_ID,
    theme: Int = 0,
    initView: ConstraintLayout.() -> Unit = {}
): ConstraintLayout = view(id, theme, initView)

inline fun Ui.constraintLayout(
    id: Int = View.NO_ID,
    theme: Int = 0,
    initView: ConstraintLayout.() -> Unit = {}
): ConstraintLayout = ctx.constraintLayout(id, theme, initView)

/** Layout params for a child of this layout; a size left out is 0, "match constraints". */
inline fun ConstraintLayout.lParams(
    width: Int = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
    height: Int = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
    initParams: ConstraintLayout.LayoutParams.() -> Unit = {}
): ConstraintLayout.LayoutParams =
    ConstraintLayout.LayoutParams(width, height).apply(initParams).apply { validate() }

fun ConstraintLayout.LayoutParams.topOfParent(margin: Int = topMargin) {
    topToTop = PARENT
    topMargin = margin
}

fun ConstraintLayout.LayoutParams.bottomOfParent(margin: Int = bottomMargin) {
    bottomToBottom = PARENT
    bottomMargin = margin
}

fun ConstraintLayout.LayoutParams.startOfParent(margin: Int = marginStart) {
    startToStart = PARENT
    marginStart = margin
}

fun ConstraintLayout.LayoutParams.endOfParent(margin: Int = marginEnd) {
    endToEnd = PARENT
    marginEnd = margin
}

fun ConstraintLayout.LayoutParams.centerHorizontally() {
    startToStart = PARENT
    endToEnd = PARENT
}

fun ConstraintLayout.LayoutParams.centerVertically() {
    topToTop = PARENT
    bottomToBottom = PARENT
}

fun ConstraintLayout.LayoutParams.topToTopOf(view: View, margin: Int = topMargin) {
    topToTop = view.existingOrNewId
    topMargin = margin
}

fun ConstraintLayout.LayoutParams.topToBottomOf(view: View, margin: Int = topMargin) {
    topToBottom = view.existingOrNewId
    topMargin = margin
}

fun ConstraintLayout.LayoutParams.bottomToTopOf(view: View, margin: Int = bottomMargin) {
    bottomToTop = view.existingOrNewId
    bottomMargin = margin
}

fun ConstraintLayout.LayoutParams.endToStartOf(view: View, margin: Int = marginEnd) {
    endToStart = view.existingOrNewId
    marginEnd = margin
}
