/*
 * Carries the outcome of an image crop: the source and output, any error, and the crop geometry,
 * rotation and sample size.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

open class CropResult(
    val originalUri: Uri?,
    val croppedBitmap: Bitmap?,
    val croppedUri: Uri?,
    val error: Exception?,
    val cropPoints: FloatArray,
    val wholeImageRect: Rect?,
    val cropRect: Rect?,
    val rotation: Int,
    val sampleSize: Int
) {
    /**
     * Returns the in-memory bitmap if present, else decodes croppedUri. On API 28+ a null
     * croppedUri throws inside the try, so it and any decode failure yield null.
     */
    fun loadBitmap(context: Context): Bitmap? {
        if (croppedBitmap != null) return croppedBitmap
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.decodeBitmap(
                    ImageDecoder.createSource(context.contentResolver, croppedUri!!)
                )
            } else {
                @Suppress("DEPRECATION")
                MediaStore.Images.Media.getBitmap(context.contentResolver, croppedUri)
            }
        } catch (e: Exception) {
            null
        }
    }
}
