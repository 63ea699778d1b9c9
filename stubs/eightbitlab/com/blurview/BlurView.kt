// Stand-in for BlurView (eightbitlab.com.blurview, not served by the registries here): a
// FrameLayout that draws, behind its own background and children, a softened copy of the content
// it was set up with. The softening is a scale-down and filtered scale-up, not a true blur.
package eightbitlab.com.blurview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import kotlin.math.max

class BlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var target: ViewGroup? = null
    private var frameClearDrawable: Drawable? = null
    private var radius = 16f
    private var autoUpdate = false
    private var snapshot: Bitmap? = null
    private var capturing = false
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val location = IntArray(2)
    private val targetLocation = IntArray(2)
    private val preDraw = ViewTreeObserver.OnPreDrawListener {
        // A target that changed since it was last drawn is copied again for this frame.
        if (target?.isDirty == true) {
            capture()
            invalidate()
        }
        true
    }

    /** Takes [target]'s content as what this view shows softened; the returned facade sets it up. */
    fun setupWith(target: ViewGroup): BlurViewFacade {
        this.target = target
        setWillNotDraw(false)
        capture()
        invalidate()
        return BlurViewFacade()
    }

    inner class BlurViewFacade {
        /** Drawn under the target's content, where that content is transparent. */
        fun setFrameClearDrawable(drawable: Drawable?) = apply {
            frameClearDrawable = drawable
            capture()
            invalidate()
        }

        /** Whether the copy follows the target's changes before every frame. */
        fun setBlurAutoUpdate(enabled: Boolean) = apply {
            if (enabled == autoUpdate) return@apply
            autoUpdate = enabled
            if (isAttachedToWindow) {
                if (enabled) viewTreeObserver.addOnPreDrawListener(preDraw) else viewTreeObserver.removeOnPreDrawListener(preDraw)
            }
        }

        /** A larger radius scales the copy further down, so it comes out softer. */
        fun setBlurRadius(radius: Float) = apply {
            this@BlurView.radius = radius
            capture()
            invalidate()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (autoUpdate) viewTreeObserver.addOnPreDrawListener(preDraw)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnPreDrawListener(preDraw)
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        capture()
    }

    /** Draws the part of the target under this view into a bitmap [radius] / 2 times smaller. */
    private fun capture() {
        val source = target ?: return
        if (capturing || width == 0 || height == 0) return
        val scale = max(1f, radius / 2f)
        val w = max(1, (width / scale).toInt())
        val h = max(1, (height / scale).toInt())
        val bitmap = snapshot?.takeIf { it.width == w && it.height == h && !it.isRecycled }
            ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { snapshot = it }
        bitmap.eraseColor(0)
        getLocationInWindow(location)
        source.getLocationInWindow(targetLocation)
        val canvas = Canvas(bitmap)
        canvas.scale(w.toFloat() / width, h.toFloat() / height)
        canvas.translate((targetLocation[0] - location[0]).toFloat(), (targetLocation[1] - location[1]).toFloat())
        capturing = true
        try {
            frameClearDrawable?.let {
                it.setBounds(0, 0, source.width, source.height)
                it.draw(canvas)
            }
            source.draw(canvas)
        } finally {
            capturing = false
        }
    }

    override fun draw(canvas: Canvas) {
        // The target may hold this view: while it is being copied, this view draws nothing.
        if (capturing) return
        snapshot?.let { canvas.drawBitmap(it, null, Rect(0, 0, width, height), paint) }
        super.draw(canvas)
    }
}
