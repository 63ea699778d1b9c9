package com.solravex.imemodule.libs.cropper

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import unnamed.CropImageContractOptions

/**
 * Starts [CropImageActivity] with an image (null: camera or gallery) and its options; gives back
 * its result, or null when the user cancelled.
 */
class CropImageContract : ActivityResultContract<CropImageContractOptions, CropImage.ActivityResult?>() {
    override fun createIntent(context: Context, input: CropImageContractOptions): Intent =
        Intent(context, CropImageActivity::class.java)
            .putExtra(CropImageActivity.CROP_IMAGE_EXTRA_SOURCE, input.uri)
            .putExtra(CropImageActivity.CROP_IMAGE_EXTRA_OPTIONS, input.cropImageOptions)

    @Suppress("DEPRECATION")
    override fun parseResult(resultCode: Int, intent: Intent?): CropImage.ActivityResult? =
        intent?.getParcelableExtra(CropImageActivity.CROP_IMAGE_EXTRA_RESULT)
}
