package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.SystemClock
import android.view.MotionEvent
import com.luck.inputcore.core.HandWriting
import kotlin.math.max

/**
 * The key view of every keyboard. On the handwriting keyboard (layout 12288) a touch that starts
 * beside its side keys draws a stroke. After each stroke the character's strokes go to
 * HandWriting and its candidates to the candidates bar. When no stroke follows within the
 * recognition time (hand_writing_speed), the ink is cleared and the next stroke starts a new
 * character; the paint width is hand_writing_width.
 */
open class HandWritingView(context: Context, viewportMetrics: ViewportMetrics?) : KeyboardView(context, viewportMetrics) {
    /** Bumped by every reset, so that results for strokes already cleared are dropped. */
    var strokeId = 0
    var isDrawing = false
    /** The touch began on a key: the gesture is the key's. */
    var passThrough = false
    var activePointerId2 = -1
    var strokeEndTime = 0L
    /** The character's strokes as HandWriting reads them: (x, y) pairs, (-1, 0) after each stroke. */
    val points = mutableListOf<Short>()
    private val ink = Path()
    private val inkPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    val clearRunnable = Runnable {
        points.clear()
        reset()
    }

    private val settings get() = SettingsManager.getInstance().fontPrefs

    /** The handwriting layout is shown: touches beside its keys write. */
    private val writing get() = ImeModes.getModeMask() == 12288

    /** Clears the ink. */
    fun reset() {
        ink.reset()
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (writing) HandWriting.warmUp()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(clearRunnable)
        strokeId++
        points.clear()
        reset()
        CandidateManager.handwritingCandidates = emptyList()
        HandWriting.scheduleRelease()
    }

    override fun onTouchEvent(me: MotionEvent): Boolean {
        if (me.actionMasked == MotionEvent.ACTION_DOWN) {
            passThrough = !writing || mSoftKeyboard?.findKeyAt(me.x.toInt(), me.y.toInt()) != null
        }
        if (passThrough) return super.onTouchEvent(me)
        when (me.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                removeCallbacks(clearRunnable)
                activePointerId2 = me.getPointerId(0)
                isDrawing = true
                ink.moveTo(me.x, me.y)
                addPoint(me.x, me.y)
            }
            MotionEvent.ACTION_MOVE -> if (isDrawing) {
                val index = me.findPointerIndex(activePointerId2)
                if (index >= 0) {
                    ink.lineTo(me.getX(index), me.getY(index))
                    addPoint(me.getX(index), me.getY(index))
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (isDrawing) {
                isDrawing = false
                activePointerId2 = -1
                points.add(-1)
                points.add(0)
                strokeEndTime = SystemClock.uptimeMillis()
                recognize()
                postDelayed(clearRunnable, settings.handWritingSpeed.readValue().toLong())
            }
        }
        return true
    }

    private fun addPoint(x: Float, y: Float) {
        points.add(x.toInt().coerceIn(0, Short.MAX_VALUE.toInt()).toShort())
        points.add(y.toInt().coerceIn(0, Short.MAX_VALUE.toInt()).toShort())
    }

    private fun recognize() {
        val id = strokeId
        HandWriting.recognitionData(points.toList()) { items ->
            post {
                if (id == strokeId) {
                    CandidateManager.handwritingCandidates = items.toList()
                    mService?.refreshCandidates()
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The width setting is a percentage of 20 dp.
        inkPaint.strokeWidth = max(1f, settings.paintThickness.readValue() / 100f * 20 * resources.displayMetrics.density)
        inkPaint.color = mActiveTheme.keyTextColor()
        canvas.drawPath(ink, inkPaint)
    }
}
