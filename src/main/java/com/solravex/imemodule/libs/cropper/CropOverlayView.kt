package com.solravex.imemodule.libs.cropper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import unnamed.CropBounds
import unnamed.CropHandle
import unnamed.CropWindowAdjuster
import kotlin.math.max
import kotlin.math.min

/**
 * The crop window drawn over the image: the area outside it is dimmed, and its corners, edges and
 * centre follow the finger within the image's bounds.
 */
class CropOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val cropBounds = CropBounds()

    /** The image's area in this view. */
    private val imageBounds = RectF()
    private var viewWidth = 0
    private var viewHeight = 0
    private var adjuster: CropWindowAdjuster? = null

    /** Width divided by height of the window; 0 or less resizes freely. */
    var aspectRatio = 0f

    private val density = resources.displayMetrics.density
    private val snapRadius = 3 * density
    private val borderPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }
    private val guidelinePaint = Paint().apply {
        color = Color.argb(170, 255, 255, 255)
        style = Paint.Style.STROKE
        strokeWidth = density
    }
    private val dimPaint = Paint().apply { color = Color.argb(119, 0, 0, 0) }

    init {
        cropBounds.minX = 42 * density
        cropBounds.minY = 42 * density
        cropBounds.minWidth = 40f
        cropBounds.minHeight = 40f
        cropBounds.maxWidth = 99999f
        cropBounds.maxHeight = 99999f
    }

    /** The window in this view's pixels. */
    var cropWindowRect: RectF
        get() = RectF(cropBounds.snapshot())
        set(value) {
            cropBounds.bounds.set(value)
        }

    /**
     * Takes the image's four corners in this view (x,y pairs) and the view's size; the window is
     * kept inside the corners' bounding box.
     */
    fun setBounds(boundsPoints: FloatArray, viewWidth: Int, viewHeight: Int) {
        imageBounds.set(
            min(min(boundsPoints[0], boundsPoints[2]), min(boundsPoints[4], boundsPoints[6])),
            min(min(boundsPoints[1], boundsPoints[3]), min(boundsPoints[5], boundsPoints[7])),
            max(max(boundsPoints[0], boundsPoints[2]), max(boundsPoints[4], boundsPoints[6])),
            max(max(boundsPoints[1], boundsPoints[3]), max(boundsPoints[5], boundsPoints[7]))
        )
        this.viewWidth = viewWidth
        this.viewHeight = viewHeight
        cropBounds.maxX = imageBounds.width()
        cropBounds.maxY = imageBounds.height()
    }

    /** Image pixels per view pixel, for the result size limits. */
    fun setImageScale(scaleX: Float, scaleY: Float) {
        cropBounds.scaleX = scaleX
        cropBounds.scaleY = scaleY
    }

    /** The whole image, or the largest centred window of the aspect ratio. */
    fun resetCropWindow() {
        val rect = RectF(imageBounds)
        if (aspectRatio > 0) {
            if (rect.width() / rect.height() > aspectRatio) {
                val width = rect.height() * aspectRatio
                rect.inset((rect.width() - width) / 2, 0f)
            } else {
                val height = rect.width() / aspectRatio
                rect.inset(0f, (rect.height() - height) / 2)
            }
        }
        cropBounds.bounds.set(rect)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val rect = cropBounds.bounds
        if (rect.isEmpty) return
        canvas.drawRect(0f, 0f, width.toFloat(), rect.top, dimPaint)
        canvas.drawRect(0f, rect.bottom, width.toFloat(), height.toFloat(), dimPaint)
        canvas.drawRect(0f, rect.top, rect.left, rect.bottom, dimPaint)
        canvas.drawRect(rect.right, rect.top, width.toFloat(), rect.bottom, dimPaint)
        for (i in 1..2) {
            val x = rect.left + rect.width() * i / 3
            val y = rect.top + rect.height() * i / 3
            canvas.drawLine(x, rect.top, x, rect.bottom, guidelinePaint)
            canvas.drawLine(rect.left, y, rect.right, y, guidelinePaint)
        }
        canvas.drawRect(rect, borderPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || imageBounds.isEmpty) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val rect = cropBounds.bounds
                // A small window is only moved from inside; its sixths would be too thin to grab.
                val handle = if (!cropBounds.isBigEnough &&
                    CropBounds.contains(event.x, event.y, rect.left, rect.top, rect.right, rect.bottom)
                ) CropHandle.CENTER else cropBounds.handleAt(event.x, event.y, true)
                adjuster = CropWindowAdjuster(handle ?: return false, cropBounds, event.x, event.y)
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val current = adjuster ?: return false
                move(current, event.x + current.touchOffset.x, event.y + current.touchOffset.y)
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (adjuster == null) return false
                adjuster = null
                parent?.requestDisallowInterceptTouchEvent(false)
                return true
            }
        }
        return false
    }

    private fun move(adjuster: CropWindowAdjuster, x: Float, y: Float) {
        val rect = RectF(cropBounds.bounds)
        val bounds = imageBounds
        val ratio = aspectRatio
        when (adjuster.type) {
            CropHandle.CENTER -> {
                rect.offset(x - rect.centerX(), y - rect.centerY())
                rect.offset(max(0f, bounds.left - rect.left) + min(0f, bounds.right - rect.right),
                    max(0f, bounds.top - rect.top) + min(0f, bounds.bottom - rect.bottom))
            }
            CropHandle.LEFT -> {
                adjuster.adjustLeft(rect, x, bounds, snapRadius, ratio, true, true)
                if (ratio > 0) fitHeight(rect, rect.width() / ratio)
            }
            CropHandle.RIGHT -> {
                adjuster.adjustRight(rect, x, bounds, viewWidth, snapRadius, ratio, true, true)
                if (ratio > 0) fitHeight(rect, rect.width() / ratio)
            }
            CropHandle.TOP -> {
                adjuster.adjustTop(rect, y, bounds, snapRadius, ratio, true, true)
                if (ratio > 0) fitWidth(rect, rect.height() * ratio)
            }
            CropHandle.BOTTOM -> {
                adjuster.adjustBottom(rect, y, bounds, viewHeight, snapRadius, ratio, true, true)
                if (ratio > 0) fitWidth(rect, rect.height() * ratio)
            }
            CropHandle.TOP_LEFT -> {
                adjuster.adjustLeft(rect, x, bounds, snapRadius, ratio, true, false)
                if (ratio > 0) rect.top = rect.bottom - rect.width() / ratio
                else adjuster.adjustTop(rect, y, bounds, snapRadius, 0f, false, false)
            }
            CropHandle.TOP_RIGHT -> {
                adjuster.adjustRight(rect, x, bounds, viewWidth, snapRadius, ratio, true, false)
                if (ratio > 0) rect.top = rect.bottom - rect.width() / ratio
                else adjuster.adjustTop(rect, y, bounds, snapRadius, 0f, false, false)
            }
            CropHandle.BOTTOM_LEFT -> {
                adjuster.adjustLeft(rect, x, bounds, snapRadius, ratio, false, true)
                if (ratio > 0) rect.bottom = rect.top + rect.width() / ratio
                else adjuster.adjustBottom(rect, y, bounds, viewHeight, snapRadius, 0f, false, false)
            }
            CropHandle.BOTTOM_RIGHT -> {
                adjuster.adjustRight(rect, x, bounds, viewWidth, snapRadius, ratio, false, true)
                if (ratio > 0) rect.bottom = rect.top + rect.width() / ratio
                else adjuster.adjustBottom(rect, y, bounds, viewHeight, snapRadius, 0f, false, false)
            }
        }
        cropBounds.bounds.set(rect)
    }

    /** Sets the height about the centre, shifted back inside the image. */
    private fun fitHeight(rect: RectF, height: Float) {
        val top = min(max(imageBounds.top, rect.centerY() - height / 2), imageBounds.bottom - height)
        rect.top = top
        rect.bottom = top + height
    }

    /** Sets the width about the centre, shifted back inside the image. */
    private fun fitWidth(rect: RectF, width: Float) {
        val left = min(max(imageBounds.left, rect.centerX() - width / 2), imageBounds.right - width)
        rect.left = left
        rect.right = left + width
    }
}
