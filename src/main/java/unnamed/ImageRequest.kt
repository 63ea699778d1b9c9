package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

/**
 * One crop: the source (uri, else the view's bitmap), the window and the output.
 *
 * @param width      crop width, in the pixels of an image [cropWidth] wide
 * @param height     crop height, in the same pixels
 * @param cropX      crop left, in the same pixels
 * @param cropY      crop top, in the same pixels
 * @param cropWidth  width of the image the crop is measured in; the source is scaled to it
 * @param outWidth   requested output width, 0 for the cropped size
 * @param outHeight  requested output height, 0 for the cropped size
 * @param scale      horizontal scale of the cut: -1 mirrors it
 * @param mode       vertical scale of the cut: -1 mirrors it
 * @param rotation   degrees the cut is rotated by (after mirroring)
 * @param quality    compress quality of the saved image
 * @param format     compress format of the saved image
 * @param outputUri  where the result is saved; null saves it in the cache folder
 */
class ImageRequest(
    val viewHolder: CropViewHolder,
    val context: Context,
    val uri: Uri?,
    val bitmap: Bitmap?,
    val width: Int,
    val height: Int,
    val cropX: Int,
    val cropY: Int,
    val cropWidth: Int,
    val outWidth: Int,
    val outHeight: Int,
    val scale: Float,
    val mode: Float,
    val rotation: Int,
    val quality: Int,
    val format: Bitmap.CompressFormat,
    val outputUri: Uri?,
)
