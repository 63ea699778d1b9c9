/*
 * A preference that edits two related integers in one dialog, with one slider each, and saves them
 * under two keys. Clicking it opens an AlertDialog built in code, holding an optional message and
 * then two stacked rows of title, value label and SeekBar. Slider progress maps to a value as
 * progress times step plus minValue, and that same mapping drives both the live label and what OK
 * saves. OK saves the slider values, Default saves the stored defaults, and Cancel closes without
 * change. A save goes to the preference data store if one is set, otherwise to shared preferences,
 * and only after the change listener accepts it.
 */
package com.solravex.imemodule.view.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.DialogPreference

import com.solravex.imemodule.R

import splitties.resources.resolveThemeAttribute
import splitties.views.existingOrNewId
import splitties.views.textAppearance
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.viewFactory
import splitties.views.dsl.core.wrapCtxIfNeeded

import unnamed.SeekBarListener
import unnamed.ViewCreator

class TwinSeekBarPreference
constructor(context: Context, attrs: AttributeSet?) :
    DialogPreference(context, attrs) {
    // configuration
    var minValue = 0
    // Together with minValue and step this sets the slider size, e.g. 0 to 100 with step 5 gives a
    // slider max of 20.
    var maxValue = 100
    // Value change per slider notch; it is used as a divisor when the slider is built, so it must
    // not be zero.
    var step = 1
    // Added after a space to every numeric label, so an empty unit still leaves a trailing space.
    var unit = ""

    // preference keys and titles
    var primaryTitle = ""
    var secondaryKey = ""
    var secondaryTitle = ""

    // default values and label
    var defaultPrimary: Int? = null
        // Set only through setDefaultValue, and stays null when no Int was given for this side.
        private set
    var defaultSecondary: Int? = null
        private set
    // When set, this text replaces the number whenever a slider sits on its default value.
    var defaultLabel: String? = null

    // current values
    var primaryValue: Int = 0
        // The last loaded or saved first value, which sets the slider position when the dialog
        // opens.
        private set
    var secondaryValue: Int = 0
        private set

    // show the dialog when the preference is clicked
    override fun onClick() {
        showSliderDialog()
    }

    // read and restore current values
    override fun onSetInitialValue(defaultValue: Any?) {
        // The data store takes priority over shared preferences, and if neither exists the fields
        // keep what they hold. The current field values serve as fallbacks for missing keys, so if
        // setDefaultValue has already run, its defaults apply when nothing is stored.
        val dataStore = preferenceDataStore
        if (dataStore != null) {
            primaryValue = dataStore.getInt(key, primaryValue)
            secondaryValue = dataStore.getInt(secondaryKey, secondaryValue)
        } else {
            val sharedPrefs = sharedPreferences
            if (sharedPrefs != null) {
                primaryValue = sharedPrefs.getInt(key, primaryValue)
                secondaryValue = sharedPrefs.getInt(secondaryKey, secondaryValue)
            }
        }
    }

    // store default values
    override fun setDefaultValue(defaultValue: Any?) {
        // Only a Pair is accepted and anything else is ignored. Each side counts only if it is an
        // Int, so Pair(50, null) sets just the first default and value.
        if (defaultValue !is Pair<*, *>) return
        defaultValue.first.let { first ->
            if (first is Int) {
                defaultPrimary = first
                primaryValue = first
            }
        }
        defaultValue.second.let { second ->
            if (second is Int) {
                defaultSecondary = second
                secondaryValue = second
            }
        }
    }

    private fun showSliderDialog() {
        val rootLayout = ConstraintLayout(context.wrapCtxIfNeeded(0)).apply {
            id = View.NO_ID
        }
        // The message view exists only when dialogMessage is set, and it then becomes the anchor
        // the first slider row sits below.
        val summaryText: TextView? =
            dialogMessage?.let { message ->
                (
                    ViewCreator
                        .createView(
                            rootLayout.context,
                            0,
                            rootLayout
                                .context
                                .viewFactory,
                            TextView::class.java,
                            View.NO_ID
                        ) as TextView
                    )
                    .apply {
                        this.text = message
                        rootLayout.addView(
                            this,
                            rootLayout.lParams(
                                0,
                                0
                            ) {
                                // Margins are in dp and are scaled by screen density into pixels,
                                // e.g. 8 dp at density 2.0 gives 16 px, and toInt drops any
                                // fraction.
                                topMargin = (8 * rootLayout.context.resources.displayMetrics.density).toInt()
                                bottomMargin = (8 * rootLayout.context.resources.displayMetrics.density).toInt()
                                leftMargin = (24 * rootLayout.context.resources.displayMetrics.density).toInt()
                                rightMargin = (24 * rootLayout.context.resources.displayMetrics.density).toInt()
                            }
                        )
                    }
            }
        // The first row anchors to the message view, or to the top of the layout when there is
        // none, and the second row anchors below the first slider.
        val primarySlider =
            createSliderRow(
                rootLayout,
                primaryTitle,
                primaryValue,
                defaultPrimary,
                summaryText
            )
        val secondarySlider =
            createSliderRow(
                rootLayout,
                secondaryTitle,
                secondaryValue,
                defaultSecondary,
                primarySlider
            )
        // Cancel has no listener, so it only dismisses and leaves the stored values as they were.
        AlertDialog.Builder(context)
            .setTitle(dialogTitle)
            .setView(rootLayout)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                onDialogPositive(
                    primarySlider,
                    secondarySlider
                )
            }.setNeutralButton(R.string.default_) { _, _ -> onDialogNeutral() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    // collects selected values and persists them
    private fun onDialogPositive(primarySlider: SeekBar, secondarySlider: SeekBar) {
        // Reverses the slider mapping: with minValue 10 and step 5, progress 4 gives 30.
        val primary = primarySlider.progress * step + minValue
        val secondary = secondarySlider.progress * step + minValue
        persistValues(primary, secondary)
    }

    // restores default values
    private fun onDialogNeutral() {
        // Nothing is saved unless both defaults exist.
        val primary = defaultPrimary
        val secondary = defaultSecondary
        if (primary != null && secondary != null) {
            persistValues(primary, secondary)
        }
    }

    // persists two int values
    private fun persistValues(primary: Int, secondary: Int) {
        // The listener receives both values as one Pair, and a false reply drops the change
        // entirely.
        val newValues = primary to secondary
        if (callChangeListener(newValues)) {
            // When persistence is off the fields are not updated, yet notifyChanged below still
            // runs.
            if (shouldPersist()) {
                primaryValue = primary
                secondaryValue = secondary
                val dataStore = preferenceDataStore
                if (dataStore != null) {
                    dataStore.putInt(key, primary)
                    dataStore.putInt(secondaryKey, secondary)
                } else {
                    val sharedPrefs = sharedPreferences
                    if (sharedPrefs != null) {
                        sharedPrefs.edit().apply {
                            putInt(key, primary)
                            putInt(secondaryKey, secondary)
                        }.apply()
                    }
                }
            }
            // Runs whenever the change listener accepts, so the preference refreshes even when
            // nothing was stored.
            notifyChanged()
        }
    }

    // formats values for display
    fun formatValue(value: Int, other: Int?): String {
        // Here other is the slider's default. With default 50, label Auto and unit ms, a value of
        // 50 shows Auto and 40 shows "40 ms". Without a default or a label, the number is shown.
        val label = defaultLabel
        return if (other != null && value == other && label != null) {
            label
        } else {
            "$value $unit"
        }
    }

    // Adds one row to rootLayout: the title at the start and the value label at the end share a
    // top edge, and the slider spans the width below the value label. It returns the SeekBar so
    // the caller can read its progress and anchor the next row to it.
    private fun createSliderRow(
        rootLayout: ConstraintLayout,
        title: String,
        value: Int,
        other: Int?,
        above: View?
    ): SeekBar {
        val margin = (24 * rootLayout.context.resources.displayMetrics.density).toInt()
        val innerMargin = (10 * rootLayout.context.resources.displayMetrics.density).toInt()
        val titleLabel =
            (
                ViewCreator
                    .createView(
                        rootLayout.context,
                        0,
                        rootLayout
                            .context
                            .viewFactory,
                        TextView::class.java,
                        View.NO_ID
                    ) as TextView
                )
                .apply {
                    this.text = title
                    this.textAppearance =
                        this.context.resolveThemeAttribute(
                            android.R.attr.textAppearanceListItem
                        )
                }
        val valueLabel =
            (
                ViewCreator
                    .createView(
                        rootLayout.context,
                        0,
                        rootLayout
                            .context
                            .viewFactory,
                        TextView::class.java,
                        View.NO_ID
                    ) as TextView
                )
                .apply {
                    this.text = formatValue(value, other)
                    this.textAppearance =
                        this.context.resolveThemeAttribute(
                            android.R.attr.textAppearanceListItem
                        )
                }
        val sliderView =
            (
                ViewCreator
                    .createView(
                        rootLayout.context,
                        0,
                        rootLayout
                            .context
                            .viewFactory,
                        SeekBar::class.java,
                        View.NO_ID
                    ) as SeekBar
                )
                .apply {
                    // The slider counts steps, not values: a range of 0 to 100 with step 5 gives
                    // max 20, and value 35 gives progress 7. Integer division drops any remainder,
                    // so 37 also lands on 7 and is saved as 35.
                    this.max = (maxValue - minValue) / step
                    this.progress = (value - minValue) / step
                    // The listener gets the lambda from updateValueLabel, which turns progress
                    // into a value with the same formula OK uses.
                    this.setOnSeekBarChangeListener(
                        SeekBarListener(updateValueLabel(valueLabel, other))
                    )
                }

        rootLayout.addView(
            titleLabel,
            rootLayout.lParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ) {
                if (above == null) {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    topMargin = margin
                } else {
                    // Constraints need an id on the view above, and existingOrNewId supplies one
                    // if that view has none.
                    topToBottom = above.existingOrNewId
                    topMargin = margin
                }
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                marginStart = margin
            }
        )
        rootLayout.addView(
            valueLabel,
            rootLayout.lParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ) {
                if (above == null) {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    topMargin = margin
                } else {
                    topToBottom = above.existingOrNewId
                    topMargin = margin
                }
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                marginEnd = margin
            }
        )
        rootLayout.addView(
            sliderView,
            rootLayout.lParams(
                0,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ) {
                // A width of 0 with both start and end tied to the parent stretches the slider
                // between its side margins.
                topToBottom = valueLabel.existingOrNewId
                topMargin = innerMargin
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                leftMargin = innerMargin
                rightMargin = innerMargin
            }
        )

        return sliderView
    }

    // sets value label with formatted text
    private fun updateValueLabel(
        valueLabel: TextView,
        other: Int?
    ): (seekBar: SeekBar, progress: Int) -> Unit = { _, progress ->
        // calculate the actual value
        val userValue = progress * step + minValue
        valueLabel.text = formatValue(userValue, other)
    }
}
