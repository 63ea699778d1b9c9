/*
 * Hands a finished crop load to its image view. If the scope is still active and the view still
 * exists, it clears the loading job and, on success, applies the bitmap with its sample size and
 * flip state. It then tells the listening activity, which either applies the initial crop window
 * and rotation and may auto-crop, or receives the error. When the scope or view is gone, the
 * bitmap is recycled.
 */
package unnamed

import androidx.core.view.doOnLayout
import com.solravex.imemodule.libs.cropper.CropImageActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/** Applies a [CropResult2] to the view on the main thread, notifying any attached activity. */
internal class CropResultDelivery2(
    private val cropViewRef: CropBitmapLoader,
    private val result: CropResult2
) {
    fun deliver(scope: CoroutineScope) {
        var completed = false
        if (scope.isActive) {
            // The view is held weakly and may already be collected; null here means nothing
            // receives the bitmap.
            val cropImageView = cropViewRef.cropImageViewRef.get()
            if (cropImageView != null) {
                val outcome = result
                completed = true
                cropImageView.loadingJob = null
                cropImageView.refreshProgressBar()
                if (outcome.error == null) {
                    cropImageView.loadedSampleSize = outcome.loadSampleSize
                    cropImageView.isFlippedHorizontally = outcome.flipHorizontally
                    cropImageView.isFlippedVertically = outcome.flipVertically
                    cropImageView.setBitmap(outcome.bitmap, 0, outcome.uri, outcome.degreesRotated, outcome.loadSampleSize)
                }
                val listener = cropImageView.imageLoadListener
                if (listener != null) {
                    val error = outcome.error
                    val activity = listener as CropImageActivity
                    if (error == null) {
                        if (activity.cropImageOptions.initialCropRect != null) {
                            activity.cropImageView?.cropRect = activity.cropImageOptions.initialCropRect
                        }
                        // Only a positive rotation is applied; zero or a negative value leaves the
                        // view's rotation unchanged.
                        if (activity.cropImageOptions.initialRotation > 0) {
                            activity.cropImageView?.rotatedDegrees = activity.cropImageOptions.initialRotation
                        }
                        // The crop waits for the view's layout, which sets a window given before it.
                        if (activity.cropImageOptions.autoCrop) {
                            activity.cropImageView?.doOnLayout { activity.cropImage() }
                        }
                    } else {
                        activity.deliverResult(null, error, 1)
                    }
                }
            }
        }
        if (!completed) {
            result.bitmap?.recycle()
        }
    }
}
