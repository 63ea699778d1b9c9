/*
 * Draws a small preview card of one keyboard theme: a full-size background image, a half-width bar
 * and a round key near the bottom, a centred status icon and an edit button in the top-end corner.
 * The view tree is built once when the object is created. The bar, key and icons get no colours
 * until setTheme paints them from a Theme. Either setChecked overload then controls whether the
 * centre icon shows and which image it uses. Only the edit button is public, so the caller can
 * attach its click handling.
 */
package com.solravex.imemodule.ui.fragment.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.Theme
import splitties.dimensions.dp
import splitties.views.dsl.constraintlayout.bottomOfParent
import splitties.views.dsl.constraintlayout.centerHorizontally
import splitties.views.dsl.constraintlayout.centerVertically
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.endOfParent
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.topOfParent
import splitties.views.dsl.core.Ui
import splitties.views.dsl.core.add
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.view
import splitties.views.setPaddingDp

class ThemeThumbnailUi(override val ctx: Context) : Ui {

    /**
     * Fills the whole card; CENTER_CROP scales the image to cover the card and cuts off any
     * overflow instead of stretching it.
     */
    private val backgroundImage = imageView {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    /**
     * Both are plain Views whose only content is the background drawable set in setTheme, so they
     * stay blank until that call.
     */
    private val spaceBar = view(::View)
    private val returnKey = view(::View)

    private val checkMark = imageView {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    val editButton = imageView {
        // Padding is left 16, top 4, right 4, bottom 16 dp, so inside the 44dp touch area the icon
        // gets 44 - 20 = 24dp and sits toward the top-end corner.
        setPaddingDp(16, 4, 4, 16)
        scaleType = ImageView.ScaleType.FIT_CENTER
        setImageResource(R.drawable.ic_menu_edit)
    }

    override val root = constraintLayout {
        // BOUNDS makes the 2dp elevation cast a rectangular shadow that follows the card's bounds.
        outlineProvider = ViewOutlineProvider.BOUNDS
        elevation = dp(2f)

        add(backgroundImage, lParams(matchParent, matchParent))
        // The width is left to the constraints, so the percent applies: on a 120dp-wide card the
        // bar is 60dp wide, centred, 6dp above the bottom edge.
        add(spaceBar, lParams(height = dp(10)) {
            centerHorizontally()
            bottomOfParent(dp(6))
            matchConstraintPercentWidth = 0.5f
        })
        add(returnKey, lParams(dp(14), dp(14)) {
            // Anchored with right rather than end, so in a right-to-left layout the key stays on
            // the right while the edit button, placed with endOfParent, moves to the left.
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            rightMargin = dp(4)
            bottomOfParent(dp(4))
        })
        add(checkMark, lParams(dp(60), dp(60)) {
            centerHorizontally()
            centerVertically()
        })
        add(editButton, lParams(dp(44), dp(44)) {
            topOfParent()
            endOfParent()
        })
    }

    /**
     * Always loads the done icon; passing false only hides it.
     */
    fun setChecked(isChecked: Boolean) {
        checkMark.isVisible = isChecked
        checkMark.setImageResource(R.drawable.ic_menu_done)
    }

    fun setTheme(theme: Theme) {
        // RippleDrawable with no content and an opaque white mask, so the ripple, tinted with the
        // theme background colour, covers the whole card as a foreground.
        root.foreground = RippleDrawable(
            ColorStateList.valueOf(theme.backgroundColor),
            null,
            ColorDrawable(Color.WHITE)
        )
        backgroundImage.setImageDrawable(theme.backgroundDrawable(false))
        spaceBar.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // Gives the 10dp-high bar slightly rounded 2dp corners.
            cornerRadius = ctx.dp(2f)
            setColor(theme.spaceBarColor)
        }
        returnKey.background = ShapeDrawable(OvalShape()).apply {
            paint.color = theme.keyColor
        }

        // One ColorStateList tints both the edit icon and the centre icon, so both follow the
        // theme's text colour.
        val iconColorStateList = ColorStateList.valueOf(theme.textColor)
        editButton.apply {
            // Only Theme.Custom instances show the edit button; every other theme hides it each
            // time setTheme runs.
            isVisible = theme is Theme.Custom
            background = RippleDrawable(
                ColorStateList.valueOf(theme.accentColor),
                null,
                ColorDrawable(Color.WHITE)
            )
            imageTintList = iconColorStateList
        }
        checkMark.imageTintList = iconColorStateList
    }

    fun setChecked(state: State) {
        // Normal hides the icon and also passes resource 0, which leaves the ImageView with no
        // drawable; each other state shows its own icon.
        checkMark.isVisible = state != State.Normal

        checkMark.setImageResource(
            when (state) {
                State.Normal -> 0
                State.Selected -> R.drawable.ic_menu_done
                State.LightMode -> R.drawable.ic_sharp_light_mode_24
                State.DarkMode -> R.drawable.ic_sharp_mode_night_24
            }
        )
    }

    enum class State {
        Normal, Selected, LightMode, DarkMode
    }

}
