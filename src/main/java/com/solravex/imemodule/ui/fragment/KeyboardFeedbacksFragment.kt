/*
 * Builds a two-row screen in code for key press feedback, one row for sound and one for haptics,
 * each with a label, an on/off switch and a labelled level slider. Starting values come from the
 * shared InputFeedbackSettings instance, or from the layout preferences when there is none. Each
 * user change goes through InputFeedbackUtil, and the settings it returns drive a sync routine
 * that rewrites the switch, the slider's enabled state and its position. A per-row flag, raised
 * during that sync, stops the listeners from reacting to their own updates. When the resulting
 * level is enabled, a sample sound or vibration plays.
 */
package com.solravex.imemodule.ui.fragment

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.solravex.imemodule.R
import com.solravex.imemodule.application.ImeSdkApplication
import splitties.views.dsl.constraintlayout.bottomToTopOf
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.endOfParent
import splitties.views.dsl.constraintlayout.endToStartOf
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.startOfParent
import splitties.views.dsl.constraintlayout.topOfParent
import splitties.views.dsl.constraintlayout.topToBottomOf
import splitties.views.dsl.constraintlayout.topToTopOf
import splitties.views.dsl.core.add
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.view
import unnamed.DpUtils
import unnamed.FeedbackLevel
import unnamed.InputFeedbackSettings
import unnamed.InputFeedbackUtil
import unnamed.KeyFeedback
import unnamed.ProgressListener
import unnamed.ProgressSlider
import unnamed.SettingsManager

class KeyboardFeedbacksFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val context = requireContext()
        // Without a shared instance, settings are built from stored preference values: sound
        // defaults to OFF and haptic to SYSTEM when the stored value matches no FeedbackLevel.
        val inputFeedbackSettings = InputFeedbackSettings.instance ?: SettingsManager.instance.layoutPrefs.let { inputPrefs ->
            InputFeedbackSettings(
                soundLevel = FeedbackLevel.findOrDefault(inputPrefs.keyPressSoundLevel.load(), FeedbackLevel.OFF),
                hapticLevel = FeedbackLevel.findOrDefault(inputPrefs.keyPressHapticLevel.load(), FeedbackLevel.SYSTEM)
            )
        }

        // Captured by the sound switch and slider listeners, this is true only while syncSoundUi
        // writes to the views, so the change events those writes trigger are ignored.
        var syncingSoundUi = false
        // Declared without a value and assigned inside the slider's apply block, which lets the
        // layout code below use it.
        val soundSwitch: SwitchCompat
        // Inside this apply block, unqualified isEnabled, setProgress and
        // setOnProgressChangedListener act on the sound slider, not the fragment.
        val soundSeekBar = ProgressSlider(getContext()).apply {
            configBuilder.apply {
                translationX = 0f
                scale = 0f
                maxHeight = 4f
                scale = inputFeedbackSettings.soundLevel.level.toFloat()
                minHeight = 4
                val accentColor = context.getColor(android.R.color.holo_green_light)
                cacheCount = accentColor
                topInset = accentColor
                thumbColor = accentColor
                markerColor = accentColor
                candidatesVisible = true
                candidates = context.resources.getStringArray(R.array.sound_labels)
                candidatesHeightRatio = 0.3f
                topPadding = DpUtils.dp2px((context.resources.displayMetrics.density * 2).toInt())
                bottomPadding = DpUtils.dp2px((context.resources.displayMetrics.density * 2).toInt())
                candidatesHeightRatioLandscape = 0.7f
                visibleNow = true
                // The 5sp size is converted to pixels twice, with truncation in between: at 2
                // pixels per sp, 5 becomes 10, and 10 becomes 20.
                startIndex = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        5f,
                        ImeSdkApplication.context.resources.displayMetrics
                    ).toInt().toFloat(),
                    ImeSdkApplication.context.resources.displayMetrics
                ).toInt()
                measureEnabled = true
                currentIndex = 2
                endIndex = context.getColor(R.color.color_gray)
                minWidth = endIndex
                leftPadding = DpUtils.dp2px((2 * context.resources.displayMetrics.density).toInt())
            }.applyToTarget()

            soundSwitch = context.view(::SwitchCompat) {
                isChecked = inputFeedbackSettings.soundLevel.enabled
            }
            // The slider's enabled state follows the sound switch from the start.
            isEnabled = inputFeedbackSettings.soundLevel.enabled

            // 同步UI
            fun syncSoundUi(settings: InputFeedbackSettings) {
                // The flag stays raised until every view write below has run, covering the switch
                // listener that the isChecked assignment triggers.
                syncingSoundUi = true
                soundSwitch.isChecked = settings.soundLevel.enabled
                isEnabled = settings.soundLevel.enabled
                setProgress(settings.soundLevel.level)
                syncingSoundUi = false
            }

            soundSwitch.setOnCheckedChangeListener { _, isChecked ->
                if (syncingSoundUi) return@setOnCheckedChangeListener
                val inputPrefs = SettingsManager.instance.layoutPrefs
                val soundSettings = InputFeedbackUtil.setSoundLevel(
                    requireContext(),
                    if (isChecked) {
                        // Turning the switch on restores the last remembered sound level. A stored
                        // OFF, or a value matching no level, becomes SYSTEM, so enabling never
                        // requests OFF; turning it off always requests OFF.
                        FeedbackLevel.findOrDefault(inputPrefs.keyPressLastSoundLevel.load(), FeedbackLevel.SYSTEM)
                            .takeIf { level -> level != FeedbackLevel.OFF } ?: FeedbackLevel.SYSTEM
                    } else {
                        FeedbackLevel.OFF
                    }
                )
                // The views are redrawn from the settings InputFeedbackUtil returns rather than
                // from isChecked, so the switch ends up matching what was stored.
                syncSoundUi(soundSettings)
                if (soundSettings.soundLevel.enabled) {
                    // The sample sound plays only when the returned settings report sound as
                    // enabled.
                    DpUtils.playKeySound(null)
                }
            }

            // The drag and finally callbacks are empty, so a level is saved only on release
            // through getProgressOnActionUp, giving one write per gesture.
            setOnProgressChangedListener(object : ProgressListener {
                override fun onProgressChanged(
                    signSeekBar: ProgressSlider, progress: Int,
                    progressFloat: Float,
                    fromUser: Boolean
                ) {
                }

                override fun getProgressOnActionUp(
                    signSeekBar: ProgressSlider,
                    progress: Int,
                    progressFloat: Float
                ) {
                    if (syncingSoundUi) return
                    // A progress value that matches no FeedbackLevel is saved as SYSTEM;
                    // syncSoundUi then sets the switch and enablement from the returned settings.
                    val soundLevel = FeedbackLevel.findOrDefault(progress, FeedbackLevel.SYSTEM)
                    val soundSettings = InputFeedbackUtil.setSoundLevel(
                        requireContext(),
                        soundLevel
                    )
                    syncSoundUi(soundSettings)
                    // Unlike the switch path, the preview here depends on the requested level, not
                    // the returned settings.
                    if (soundLevel.enabled) {
                        DpUtils.playKeySound(null)
                    }
                }

                override fun getProgressOnFinally(
                    signSeekBar: ProgressSlider,
                    progress: Int,
                    progressFloat: Float,
                    fromUser: Boolean
                ) {

                }
            })

        }

        var syncingHapticUi = false
        val hapticSwitch: SwitchCompat

        // The haptic row repeats the sound row with its own flag, the vibrate_labels ticks and
        // different top, bottom and left paddings; unqualified members here act on the haptic
        // slider.
        val hapticSeekBar = ProgressSlider(getContext()).apply {
            configBuilder.apply {
                translationX = 0f
                scale = 0f
                maxHeight = 4f
                scale = inputFeedbackSettings.hapticLevel.level.toFloat()
                minHeight = 4
                val accentColor = context.getColor(android.R.color.holo_green_light)
                cacheCount = accentColor
                topInset = accentColor
                thumbColor = accentColor
                markerColor = accentColor
                candidatesVisible = true
                candidates = context.resources.getStringArray(R.array.vibrate_labels)
                candidatesHeightRatio = 0.3f
                topPadding = DpUtils.dp2px((context.resources.displayMetrics.density * 4).toInt())
                bottomPadding = DpUtils.dp2px((10 * context.resources.displayMetrics.density).toInt())
                candidatesHeightRatioLandscape = 0.7f
                visibleNow = true
                startIndex = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        5f,
                        ImeSdkApplication.context.resources.displayMetrics
                    ).toInt().toFloat(),
                    ImeSdkApplication.context.resources.displayMetrics
                ).toInt()
                measureEnabled = true
                currentIndex = 2
                endIndex = context.getColor(R.color.color_gray)
                minWidth = endIndex
                leftPadding = DpUtils.dp2px((4 * context.resources.displayMetrics.density).toInt())
            }.applyToTarget()

            hapticSwitch = context.view(::SwitchCompat) {
                isChecked = inputFeedbackSettings.hapticLevel.enabled
            }
            isEnabled = inputFeedbackSettings.hapticLevel.enabled

            // 同步UI
            fun syncHapticUi(settings: InputFeedbackSettings) {
                // As with sound, the flag covers the isChecked write so the haptic switch listener
                // returns early.
                syncingHapticUi = true
                hapticSwitch.isChecked = settings.hapticLevel.enabled
                isEnabled = settings.hapticLevel.enabled
                setProgress(settings.hapticLevel.level)
                syncingHapticUi = false
            }

            hapticSwitch.setOnCheckedChangeListener { _, isChecked ->
                if (syncingHapticUi) return@setOnCheckedChangeListener
                val inputPrefs = SettingsManager.instance.layoutPrefs
                val hapticSettings = InputFeedbackUtil.setHapticLevel(
                    requireContext(),
                    if (isChecked) {
                        // Same restore rule as for sound: the last haptic level is used, and an
                        // OFF or unmatched value becomes SYSTEM.
                        FeedbackLevel.findOrDefault(inputPrefs.keyPressLastHapticLevel.load(), FeedbackLevel.SYSTEM)
                            .takeIf { level -> level != FeedbackLevel.OFF } ?: FeedbackLevel.SYSTEM
                    } else {
                        FeedbackLevel.OFF
                    }
                )
                syncHapticUi(hapticSettings)
                if (hapticSettings.hapticLevel.enabled) {
                    // The lambda has no receiver of its own, so this is the haptic slider from the
                    // enclosing apply; it is the view passed for the sample vibration.
                    KeyFeedback.playHaptic(this)
                }
            }

            setOnProgressChangedListener(object : ProgressListener {
                override fun onProgressChanged(
                    signSeekBar: ProgressSlider, progress: Int,
                    progressFloat: Float,
                    fromUser: Boolean
                ) {
                }

                override fun getProgressOnActionUp(
                    signSeekBar: ProgressSlider,
                    progress: Int,
                    progressFloat: Float
                ) {
                    if (syncingHapticUi) return
                    // Unmatched progress is saved as SYSTEM; the preview follows the requested
                    // level and uses the released slider as its view.
                    val hapticLevel = FeedbackLevel.findOrDefault(progress, FeedbackLevel.SYSTEM)
                    val hapticSettings = InputFeedbackUtil.setHapticLevel(
                        requireContext(),
                        hapticLevel
                    )
                    syncHapticUi(hapticSettings)
                    if (hapticLevel.enabled) {
                        KeyFeedback.playHaptic(signSeekBar)
                    }
                }

                override fun getProgressOnFinally(
                    signSeekBar: ProgressSlider,
                    progress: Int,
                    progressFloat: Float,
                    fromUser: Boolean
                ) {

                }
            })
        }

        // The labels use a fixed 16sp text size and are centred vertically in their 48dp rows.
        val soundLabel = context.textView {
            setText(R.string.button_sound_volume)
            textSize = 16f
            gravity = Gravity.CENTER_VERTICAL
        }
        val hapticLabel = context.textView {
            setText(R.string.button_vibration_amplitude)
            textSize = 16f
            gravity = Gravity.CENTER_VERTICAL
        }

        // Rows stack downward: sound label with its switch at the end, sound slider, haptic label
        // with its switch, then haptic slider.
        return context.constraintLayout {
            // Sizes are dp values scaled by density and truncated: at density 2.0, rowHeight is
            // 96px and sideMargin is 60px.
            val rowHeight = (48 * this.context.resources.displayMetrics.density).toInt()
            val sideMargin = (30 * this.context.resources.displayMetrics.density).toInt()
            // A width of 0 lets the label stretch from the start margin to the switch; its top and
            // bottom constraints link it into the vertical chain with the slider below.
            add(soundLabel, lParams(0, rowHeight) {
                topOfParent()
                startOfParent(sideMargin)
                endToStartOf(soundSwitch)
                bottomToTopOf(soundSeekBar)
            })
            // The switch aligns its top with the label and sits at the end margin, so both share
            // one row.
            add(soundSwitch, lParams(0, rowHeight) {
                topToTopOf(soundLabel)
                endOfParent(sideMargin)
            })
            // The slider fills the width between both side margins and sits between the sound
            // label and the haptic label.
            add(soundSeekBar, lParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
                topToBottomOf(soundLabel)
                startOfParent(sideMargin)
                endOfParent(sideMargin)
                bottomToTopOf(hapticLabel)
            })

            add(hapticLabel, lParams(0, rowHeight) {
                topToBottomOf(soundSeekBar)
                startOfParent(sideMargin)
                endToStartOf(hapticSwitch)
                bottomToTopOf(hapticSeekBar)
            })
            add(hapticSwitch, lParams(0, rowHeight) {
                topToTopOf(hapticLabel)
                endOfParent(sideMargin)
            })
            // The last slider has no bottom constraint, so the chain ends after it.
            add(hapticSeekBar, lParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
                topToBottomOf(hapticLabel)
                startOfParent(sideMargin)
                endOfParent(sideMargin)
            })

        }
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.keyboard_feedback)
    }
}
