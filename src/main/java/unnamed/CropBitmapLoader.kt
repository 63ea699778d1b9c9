/*
 * Loads an image from a content Uri for a crop view and reports the outcome, success or failure,
 * as a CropResult2 through CropResultDelivery2 on the main thread. The scope defaults to Main, but
 * start does its decoding on Default.
 */
package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import com.solravex.imemodule.libs.cropper.CropImageView
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CropBitmapLoader(
    val context: Context,
    cropImageView: CropImageView,
    val uri: Uri
) : CoroutineScope{

    /**
     * The view is held weakly so that a pending load does not keep it reachable.
     */
    val cropImageViewRef = WeakReference(cropImageView)

    val reqWidth: Int
    val reqHeight: Int

    init {
        val displayMetrics = cropImageView.resources.displayMetrics
        // Pixels are divided by density when it exceeds 1, so 1080 x 1920 at density 2 gives a
        // target of 540 x 960.
        val maxSize = displayMetrics.density.let {
            if(it > 1) 1.0 / it else 1.0
        }
        reqWidth = (displayMetrics.widthPixels * maxSize).toInt()
        reqHeight = (displayMetrics.heightPixels * maxSize).toInt()
    }

    private var job: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Decodes the image off the main thread, sampled down by powers of two while it stays at least
     * reqWidth x reqHeight, reads its EXIF orientation, and hands the result to the view through
     * [CropResultDelivery2].
     */
    fun start(): Job =
        launch(Dispatchers.Default) {
            val result = try {
                val resolver = context.contentResolver
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                // This pass reads only the size, so no pixels are allocated. A non-positive size
                // means the stream is not decodable.
                resolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw CropDecodeException(uri)
                var sampleSize = 1
                // For a 4000 x 3000 image and a 540 x 960 target, the size goes from 1 to 2, then
                // stops because 3000 / 4 = 750 < 960.
                while (bounds.outWidth / (sampleSize * 2) >= reqWidth && bounds.outHeight / (sampleSize * 2) >= reqHeight) {
                    sampleSize *= 2
                }
                val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
                val bitmap = resolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }
                    ?: throw CropDecodeException(uri)
                // A fresh stream is needed for each read. A null stream here throws and is
                // reported as a load error.
                val orientation = resolver.openInputStream(uri)!!.use {
                    ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                }
                // Only the three rotations map to degrees. The flips become booleans, and any
                // other tag gives 0 with no flip.
                val degrees = when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
                CropResult2(
                    uri, bitmap, sampleSize, degrees,
                    orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL,
                    orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL, null
                )
            } catch (e: CropException) {
                // A CropException is kept as the error, and anything else is wrapped with its
                // message.
                CropResult2(uri, null, 1, 0, false, false, e)
            } catch (e: Exception) {
                CropResult2(uri, null, 1, 0, false, false, CropLoadException(uri, e.message))
            }
            withContext(Dispatchers.Main) { CropResultDelivery2(this@CropBitmapLoader, result).deliver(this) }
        }
}
