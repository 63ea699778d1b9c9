/*
 * Bundles a decode outcome: an optional bitmap, its uri, any error and a sample size.
 */
package unnamed

import android.graphics.Bitmap
import android.net.Uri

data class DecodeResult(
    val bitmap: Bitmap?,
    val uri: Uri?,
    val error: Exception?,
    val sampleSize: Int
) {
    override fun toString(): String =
        "Result(bitmap=$bitmap, uri=$uri, error=$error, sampleSize=$sampleSize)"
}
