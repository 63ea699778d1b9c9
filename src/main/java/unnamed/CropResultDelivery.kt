/*
 * Hands a finished crop back to its view once the work ends. A weak reference holds the view, so
 * the result goes out only if the coroutine scope is still active and the view still exists. When
 * it is not delivered, the decoded bitmap is recycled so its memory is not held.
 */
package unnamed

import com.solravex.imemodule.libs.cropper.CropImageActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class CropResultDelivery(
    private val viewRef: CropViewHolder,
    private val result: DecodeResult
) {
    fun deliver(scope: CoroutineScope) {
        // This is set only inside the view branch, so an inactive scope or a collected view both
        // leave it false.
        var delivered = false
        if (scope.isActive) {
            viewRef.cropImageViewReference.get()?.let { v ->
                delivered = true
                // The job reference and the progress bar are reset even when no listener is
                // registered.
                v.croppingJob = null
                v.refreshProgressBar()
                val listener = v.cropCompleteListener
                if (listener != null) {
                    val uri = result.uri
                    val error = result.error
                    val sampleSize = result.sampleSize
                    val cropResult = CropResult(
                        v.imageUri, result.bitmap, uri, error, v.cropPoints, v.wholeImageRect,
                        v.cropRect, v.rotatedDegrees, sampleSize
                    )
                    (listener as CropImageActivity).deliverResult(uri, error, sampleSize)
                }
            }
        }
        // 结果未送达时回收位图
        if (!delivered) {
            // On the delivered path the bitmap is left alone, because the view side may still use
            // it.
            result.bitmap?.recycle()
        }
    }
}
