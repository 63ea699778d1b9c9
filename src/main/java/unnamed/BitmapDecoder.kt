package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import java.io.File
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Cuts, mirrors, rotates, resizes and saves the cropper's images. */
internal object BitmapDecoder {

    /**
     * Decodes the crop from the image at [uri], sampled down by powers of two while the cut stays
     * at least [outWidth] x [outHeight] (either way round). [quality] and [format] are the save
     * settings and leave the decoding as it is.
     */
    @Suppress("UNUSED_PARAMETER")
    fun decodeUri(
        context: Context, uri: Uri, width: Int, height: Int, quality: Int, format: Bitmap.CompressFormat,
        cropX: Int, cropY: Int, cropWidth: Int, outWidth: Int, outHeight: Int, scale: Float, mode: Float
    ): DecodeResult {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw CropDecodeException(uri)
        val factor = bounds.outWidth.toFloat() / cropWidth
        val cutLong = max(width, height) * factor
        val cutShort = min(width, height) * factor
        var sampleSize = 1
        if (outWidth > 0 && outHeight > 0) {
            while (cutLong / (sampleSize * 2) >= max(outWidth, outHeight) &&
                cutShort / (sampleSize * 2) >= min(outWidth, outHeight)
            ) {
                sampleSize *= 2
            }
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val source = resolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw CropDecodeException(uri)
        val cut = cut(source, width, height, cropX, cropY, cropWidth, scale, mode)
        if (cut !== source) source.recycle()
        return DecodeResult(cut, null, null, sampleSize)
    }

    /** Cuts the crop out of a bitmap already in memory. */
    fun decodeBitmap(
        bitmap: Bitmap, width: Int, height: Int, cropX: Int, cropY: Int, cropWidth: Int, scale: Float, mode: Float
    ): DecodeResult = DecodeResult(cut(bitmap, width, height, cropX, cropY, cropWidth, scale, mode), null, null, 1)

    /**
     * Rotates by [rotation] degrees, then shrinks to fit inside [outWidth] x [outHeight] (0: as is).
     * The given bitmap is left alone: it may be the one the view shows.
     */
    fun transform(bitmap: Bitmap?, outWidth: Int, outHeight: Int, rotation: Int): Bitmap {
        var result = requireNotNull(bitmap)
        if (rotation % 360 != 0) {
            result = Bitmap.createBitmap(
                result, 0, 0, result.width, result.height, Matrix().apply { setRotate(rotation.toFloat()) }, true
            )
        }
        if (outWidth > 0 && outHeight > 0 && (result.width > outWidth || result.height > outHeight)) {
            val ratio = min(outWidth.toFloat() / result.width, outHeight.toFloat() / result.height)
            val resized = Bitmap.createScaledBitmap(
                result, max(1, (result.width * ratio).roundToInt()), max(1, (result.height * ratio).roundToInt()), true
            )
            if (result !== bitmap) result.recycle()
            result = resized
        }
        return result
    }

    /** Saves [bitmap] to [outputUri], or to a new file in the cache folder, and returns where. */
    fun writeBitmap(context: Context, bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int, outputUri: Uri?): Uri {
        val uri = outputUri ?: Uri.fromFile(
            File.createTempFile("cropped", if (format == Bitmap.CompressFormat.PNG) ".png" else ".jpg", context.cacheDir)
        )
        val stream = context.contentResolver.openOutputStream(uri) ?: throw CropException("crop: Failed to write $uri")
        stream.use { bitmap.compress(format, quality, it) }
        return uri
    }

    /** The crop scaled from an image [cropWidth] wide to [source], kept inside it, then mirrored. */
    private fun cut(
        source: Bitmap, width: Int, height: Int, cropX: Int, cropY: Int, cropWidth: Int, scale: Float, mode: Float
    ): Bitmap {
        val factor = source.width.toFloat() / cropWidth
        val rect = Rect(
            (cropX * factor).roundToInt(), (cropY * factor).roundToInt(),
            ((cropX + width) * factor).roundToInt(), ((cropY + height) * factor).roundToInt()
        )
        if (!rect.intersect(0, 0, source.width, source.height) || rect.isEmpty) {
            throw CropException("crop: Crop window outside the image: $rect")
        }
        val matrix = Matrix().apply { setScale(scale, mode) }
        return Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height(), matrix, true)
    }
}
