/*
 * Pairs a nullable Uri with the CropImageOptions that go with it.
 */
package unnamed

import android.net.Uri

import com.solravex.imemodule.libs.cropper.CropImageOptions

data class CropImageContractOptions(
    val uri: Uri?,
    val cropImageOptions: CropImageOptions,
)
