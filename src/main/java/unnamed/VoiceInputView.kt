/*
 * Draws a voice input indicator: a round button whose fill, icon and tint follow a VoiceState,
 * plus a row of 21 rounded bars to its right while connecting, listening or stopping. setState
 * changes what is drawn and requests a redraw, while setLevel only stores a loudness from 0 to 1
 * that later frames ease toward. The animation drives itself: while the view is shown and
 * connecting or listening, each onDraw schedules another frame 32 ms later, spinning the loader
 * icon and moving the bars. Colors come from a palette built once from the active theme, except
 * the error fill, which reads the theme on each draw.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.withRotation
import com.solravex.imemodule.R
import com.solravex.imemodule.data.theme.ThemeManager
import kotlin.math.sin

class VoiceInputView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density
    /**
     * Per-bar height in dp at full level, added to a 4 dp base, e.g. 37 at level 1 and shape 1
     * gives a 41 dp bar.
     */
    private val barHeights = floatArrayOf(8f, 13f, 21f, 14f, 28f, 18f, 34f, 24f, 15f, 30f, 37f, 23f, 14f, 27f, 18f, 32f, 22f, 12f, 19f, 10f, 6f)
    /**
     * mutate keeps the tint applied here from affecting other users of the same drawable resource.
     */
    private val micIcon: Drawable = ContextCompat.getDrawable(context, R.drawable.voice_input_mic)!!.mutate()
    private val loadingIcon: Drawable = ContextCompat.getDrawable(context, R.drawable.voice_input_loader)!!.mutate()
    private val checkIcon: Drawable = ContextCompat.getDrawable(context, R.drawable.voice_input_check)!!.mutate()
    private val offlineIcon: Drawable = ContextCompat.getDrawable(context, R.drawable.voice_input_wifi_off)!!.mutate()
    private var state = VoiceState.CONNECTING
    private var level = 0f
    /**
     * Eased copy of level that the bars actually use.
     */
    private var smoothedLevel = 0f
    /**
     * Built once, so later theme changes do not reach these colors.
     */
    private var colors = ThemePaletteFactory.createPalette(ThemeManager.getActiveTheme())

    init {
        // The indicator is hidden from accessibility services.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    fun setState(value: VoiceState) {
        state = value
        // Level drops to zero outside listening; smoothedLevel still eases down over the following
        // frames.
        if (value != VoiceState.LISTENING) level = 0f
        invalidate()
    }

    /**
     * Clamped, e.g. 1.4 becomes 1; no redraw is requested, so the value appears on the next
     * animated frame.
     */
    fun setLevel(value: Float) {
        level = value.coerceIn(0f, 1f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val listening = state == VoiceState.CONNECTING ||
            state == VoiceState.LISTENING ||
            state == VoiceState.STOPPING
        // Button diameter is the height minus 2 dp, capped at 48 dp and never negative.
        val maxButtonWidth = height.toFloat() - density * 2f
        val buttonWidth = maxButtonWidth.coerceIn(0f, 48f * density)
        // The 164 dp reserve equals the 17 dp gap plus 21 bar slots of 7 dp.
        val totalWidth = buttonWidth + if (listening) 164f * density else 0f
        // Centers the button and bars together horizontally.
        val left = (width - totalWidth) / 2f
        val centerY = height / 2f
        paint.color = when (state) {
            VoiceState.CONNECTING -> colors.accentSoft
            VoiceState.LISTENING, VoiceState.STOPPING -> colors.accent
            VoiceState.SUCCESS -> colors.successSoft
            VoiceState.ERROR -> ThemeManager.getActiveTheme().keyBackgroundColor
        }
        canvas.drawCircle(left + buttonWidth / 2f, centerY, buttonWidth / 2f, paint)
        val icon = when (state) {
            VoiceState.CONNECTING -> loadingIcon
            VoiceState.SUCCESS -> checkIcon
            VoiceState.ERROR -> offlineIcon
            else -> micIcon
        }
        icon.setTint(when (state) {
            VoiceState.CONNECTING -> colors.accent
            VoiceState.SUCCESS -> colors.success
            VoiceState.ERROR -> colors.error
            else -> colors.onAccent
        })
        val iconSize = 23f * density
        val iconLeft = left + (buttonWidth - iconSize) / 2f
        icon.setBounds(iconLeft.toInt(), (centerY - iconSize / 2f).toInt(), (iconLeft + iconSize).toInt(), (centerY + iconSize / 2f).toInt())
        val now = SystemClock.uptimeMillis()
        // One full turn every 1500 ms while connecting, e.g. 375 ms into a cycle gives 90 degrees.
        canvas.withRotation(
            if (state == VoiceState.CONNECTING) (now % 1500L) * 360f / 1500L else 0f,
            left + buttonWidth / 2f,
            centerY
        ) {
            icon.draw(this)
        }
        if (listening) {
            // Each frame closes 22% of the gap, e.g. from 0 toward 1 it goes 0.22, then about
            // 0.39.
            smoothedLevel += (level - smoothedLevel) * 0.22f
            val wave = 17f * density
            val start = left + buttonWidth + wave
            barHeights.forEachIndexed { index, multiplier ->
                val shape = 0.78f + 0.22f * sin(index * 0.7 + now / 190.0).toFloat()
                // shape swings between 0.56 and 1.0 over time and index; outside LISTENING the
                // bars stay flat at 4 dp.
                val value = if (state == VoiceState.LISTENING) {
                    4f + multiplier * smoothedLevel * shape
                } else {
                    4f
                }
                // Bars are 3 dp wide on a 7 dp pitch.
                val x = start + index * 7f * density
                // Alpha is fixed at 65 while connecting, otherwise 120 to 250 with loudness.
                paint.color = ColorUtils.setAlphaComponent(
                    colors.accent,
                    if (state == VoiceState.CONNECTING) 65 else 120 + (smoothedLevel * 130).toInt()
                )
                // value is in dp and is converted to pixels, split evenly above and below the
                // center line.
                val barHalf = density * value / 2f
                val radius = 2f * density
                canvas.drawRoundRect(x, centerY - barHalf, x + 3f * density, centerY + barHalf, radius, radius, paint)
            }
        }
        // STOPPING, SUCCESS and ERROR draw a static frame; the loop also stops while the view is
        // not shown.
        if (isShown && (state == VoiceState.CONNECTING || state == VoiceState.LISTENING)) {
            postInvalidateDelayed(32L)
        }
    }
}
