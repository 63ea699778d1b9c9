package unnamed

import android.graphics.Bitmap
import android.net.Uri

/**
 * Result of loading an image.
 *
 * @param uri        the uri of the loaded image
 * @param bitmap     the loaded bitmap
 * @param loadSampleSize   the sampling used to load the bitmap
 * @param degreesRotated the number of degrees the image was rotated
 * @param flipHorizontally whether the image was flipped horizontally
 * @param flipVertically whether the image was flipped vertically
 * @param error      the error that occurred during loading, if any
 */
data class CropResult2(
    val uri: Uri,
    val bitmap: Bitmap?,
    val loadSampleSize: Int,
    val degreesRotated: Int,
    val flipHorizontally: Boolean,
    val flipVertically: Boolean,
    val error: Exception?
) {
    /**
     * Replaces the generated toString; the text starts with "Result(" and prints bitmap and error
     * through their own toString.
     */
    override fun toString(): String =
        "Result(uri=$uri, bitmap=$bitmap, loadSampleSize=$loadSampleSize, degreesRotated=$degreesRotated, " +
            "flipHorizontally=$flipHorizontally, flipVertically=$flipVertically, error=$error)"
}
