/*
 * Animates a crop change over 300 ms by blending three captured states between a start snapshot
 * and an end snapshot: the eight image corner coordinates, the crop window rectangle and the nine
 * image matrix values. Call setStartState before the change and setEndState after it, then start
 * the animation. Each frame writes the blended values back into the overlay and the image view,
 * and the view's animation is cleared when it ends.
 */
package unnamed

import android.graphics.Matrix
import android.graphics.RectF
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import com.solravex.imemodule.libs.cropper.CropOverlayView

class CropWindowAnimation(
    private val mImageView: ImageView,
    private val mCropOverlayView: CropOverlayView
) : Animation(), Animation.AnimationListener {
    /**
     * Four corner points stored as x,y pairs, so every boundPoints array passed in must hold at
     * least 8 values.
     */
    private val mStartCorners = FloatArray(8)
    private val mEndCorners = FloatArray(8)
    private val mStartBounds = RectF()
    private val mEndBounds = RectF()
    /**
     * Nine matrix entries, in the order Matrix.getValues writes them.
     */
    private val mStartMatrixValues = FloatArray(9)
    private val mEndMatrixValues = FloatArray(9)

    init {
        // Animation duration is 300 ms
        duration = 300
        fillAfter = true
        // Use the interpolator of the accelerate/decelerate speed
        interpolator = AccelerateDecelerateInterpolator()
        setAnimationListener(this)
    }

    /** Takes the image's corner points, the crop window and the image matrix before the change. */
    fun setStartState(boundPoints: FloatArray, imageMatrix: Matrix) {
        // reset() rewinds the animation so the same instance can be reused for the next crop
        // change.
        reset()
        System.arraycopy(boundPoints, 0, mStartCorners, 0, 8)
        mStartBounds.set(mCropOverlayView.cropWindowRect)
        imageMatrix.getValues(mStartMatrixValues)
    }

    /** Takes the same three after the change. */
    fun setEndState(boundPoints: FloatArray, imageMatrix: Matrix) {
        System.arraycopy(boundPoints, 0, mEndCorners, 0, 8)
        mEndBounds.set(mCropOverlayView.cropWindowRect)
        imageMatrix.getValues(mEndMatrixValues)
    }

    /**
     * Every value is start + (end − start) × t. With t = 0.5, a left edge going from 100 to 200 is
     * drawn at 150. The accelerate/decelerate interpolator eases t, so the motion is slower near
     * both ends.
     */
    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // 依据 interpolatedTime, 设置 cropWindowRect
        val newCropWindowBounds = RectF()
        newCropWindowBounds.left = mStartBounds.left + (mEndBounds.left - mStartBounds.left) * interpolatedTime
        newCropWindowBounds.top = mStartBounds.top + (mEndBounds.top - mStartBounds.top) * interpolatedTime
        newCropWindowBounds.right = mStartBounds.right + (mEndBounds.right - mStartBounds.right) * interpolatedTime
        newCropWindowBounds.bottom = mStartBounds.bottom + (mEndBounds.bottom - mStartBounds.bottom) * interpolatedTime

        // 依据 interpolatedTime, 设置 mCropPoints
        val newCropWindowCorners = FloatArray(8)
        for (i in 0..7) {
            newCropWindowCorners[i] = mStartCorners[i] + (mEndCorners[i] - mStartCorners[i]) * interpolatedTime
        }

        // 依据 interpolatedTime, 设置 imageView Matrix
        val newImageViewMatrixValues = FloatArray(9)
        for (i in 0..8) {
            newImageViewMatrixValues[i] = mStartMatrixValues[i] + (mEndMatrixValues[i] - mStartMatrixValues[i]) * interpolatedTime
        }
        // The overlay gets its new window and corners first, then the image view's matrix is
        // overwritten in place; each view is invalidated so it redraws with the new values.
        mCropOverlayView.cropWindowRect = newCropWindowBounds
        mCropOverlayView.setBounds(newCropWindowCorners, mImageView.width, mImageView.height)
        mCropOverlayView.invalidate()
        mImageView.imageMatrix.setValues(newImageViewMatrixValues)
        mImageView.invalidate()
    }

    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {
        // Detaches this animation from the image view once it has finished.
        mImageView.clearAnimation()
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
