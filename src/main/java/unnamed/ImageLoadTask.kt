/*
 * Runs an image crop in coroutines. start launches loadImage on Dispatchers.Default, which decodes
 * from the request's uri or else its bitmap, transforms the result to the output size and
 * rotation, then launches saveBitmap on Dispatchers.IO to write it. A missing source, a failed
 * decode or a finished save each reach deliverResult on Dispatchers.Main, which hands the
 * DecodeResult to a CropResultDelivery for the request's view holder.
 */
package unnamed

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private suspend fun CoroutineScope.loadImage(request: ImageRequest) {
    try {
        // If the job was cancelled before work starts, it returns silently and no result is
        // delivered.
        if (!isActive) return
        val decoded = if (request.uri != null) {
            BitmapDecoder.decodeUri(
                request.context, request.uri, request.width, request.height, request.quality,
                request.format, request.cropX, request.cropY, request.cropWidth, request.outWidth, request.outHeight, request.scale, request.mode
            )
        } else if (request.bitmap != null) {
            BitmapDecoder.decodeBitmap(
                request.bitmap, request.width, request.height, request.cropX, request.cropY,
                request.cropWidth, request.scale, request.mode
            )
        } else {
            // With neither a uri nor a bitmap, it delivers an empty result with sample size 1
            // instead of throwing.
            withContext(Dispatchers.Main) {
                deliverResult(
                    request,
                    DecodeResult(null, null, null, 1)
                )
            }
            return
        }
        val transformed = BitmapDecoder.transform(
            decoded.bitmap,
            request.outWidth,
            request.outHeight,
            request.rotation
        )
        // The save runs as a child of this scope, and saveBitmap catches its own write errors. The
        // catch below therefore only covers decoding and transforming.
        launch(Dispatchers.IO) { saveBitmap(request, transformed, decoded) }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            deliverResult(
                request,
                DecodeResult(null, null, e, 1)
            )
        }
    }
}

/** Starts the crop of [request] off the main thread; its result reaches the view through [CropResultDelivery]. */
fun CropViewHolder.start(request: ImageRequest): Job = launch(Dispatchers.Default) { loadImage(request) }

private suspend fun saveBitmap(request: ImageRequest, bitmap: Bitmap, decoded: DecodeResult) {
    val result = try {
        val uri = BitmapDecoder.writeBitmap(request.context, bitmap, request.format, request.quality, request.outputUri)
        // Success keeps the decoder's sample size. On write failure, the transformed bitmap is
        // still delivered, with a null uri and the exception.
        DecodeResult(bitmap, uri, null, decoded.sampleSize)
    } catch (e: Exception) {
        DecodeResult(bitmap, null, e, decoded.sampleSize)
    }
    withContext(Dispatchers.Main) { deliverResult(request, result) }
}

private fun CoroutineScope.deliverResult(request: ImageRequest, result: DecodeResult) {
    CropResultDelivery(request.viewHolder, result).deliver(this)
}
