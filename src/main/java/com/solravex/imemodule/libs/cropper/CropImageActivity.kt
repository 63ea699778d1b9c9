package com.solravex.imemodule.libs.cropper

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.solravex.imemodule.R
import unnamed.CropImageBinding
import unnamed.CropSource
import unnamed.OpenSourceFunction

/**
 * Crops an image: the one in the intent, else one taken with the camera or picked from the
 * gallery. Ends with a [CropImage.ActivityResult] in [CROP_IMAGE_EXTRA_RESULT].
 */
class CropImageActivity : AppCompatActivity() {

    lateinit var cropImageOptions: CropImageOptions
    var cropImageView: CropImageView? = null
    private lateinit var binding: CropImageBinding

    /** The image being cropped. */
    private var cropImageUri: Uri? = null

    /** Where the camera writes its picture. */
    var cameraOutputUri: Uri? = null

    val cameraLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        onPickImageResult(if (taken) cameraOutputUri else null)
    }

    val galleryLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        onPickImageResult(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.crop_image_activity, null) as CropImageView
        binding = CropImageBinding(root, root.findViewById(R.id.cropImageView))
        setContentView(binding.root)
        val view = binding.secondaryCropView
        cropImageView = view
        @Suppress("DEPRECATION")
        cropImageOptions = intent.getParcelableExtra(CROP_IMAGE_EXTRA_OPTIONS) ?: CropImageOptions()
        if (cropImageOptions.fixAspectRatio) {
            view.setAspectRatio(cropImageOptions.aspectRatioX.toFloat() / cropImageOptions.aspectRatioY)
        }
        view.imageLoadListener = this
        view.cropCompleteListener = this
        @Suppress("DEPRECATION")
        if (savedInstanceState == null) {
            cropImageUri = intent.getParcelableExtra(CROP_IMAGE_EXTRA_SOURCE)
        } else {
            cropImageUri = savedInstanceState.getParcelable(CROP_IMAGE_EXTRA_SOURCE)
            cameraOutputUri = savedInstanceState.getParcelable(CAMERA_OUTPUT_URI)
        }
        val uri = cropImageUri
        if (uri == null || uri == Uri.EMPTY) {
            if (savedInstanceState == null) pickImage()
        } else {
            view.setImageUriAsync(uri)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(CROP_IMAGE_EXTRA_SOURCE, cropImageUri)
        outState.putParcelable(CAMERA_OUTPUT_URI, cameraOutputUri)
    }

    /** Opens the camera or the gallery, or lets the user choose when both are offered. */
    private fun pickImage() {
        val openSource = OpenSourceFunction(this)
        val camera = cropImageOptions.imageSourceIncludeCamera
        val gallery = cropImageOptions.imageSourceIncludeGallery
        when {
            camera && gallery -> AlertDialog.Builder(this)
                .setTitle(R.string.pick_image_chooser_title)
                .setItems(arrayOf(getString(R.string.pick_image_camera), getString(R.string.pick_image_gallery))) { _, which ->
                    openSource(if (which == 0) CropSource.CAMERA else CropSource.PICTURES)
                }
                .setOnCancelListener { setResultCancel() }
                .show()
            camera -> openSource(CropSource.CAMERA)
            gallery -> openSource(CropSource.PICTURES)
            else -> setResultCancel()
        }
    }

    private fun onPickImageResult(uri: Uri?) {
        if (uri == null) {
            setResultCancel()
            return
        }
        cropImageUri = uri
        cropImageView?.setImageUriAsync(uri)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.crop_image_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.crop_image_menu_crop -> cropImage()
            R.id.ic_rotate_left_24 -> cropImageView?.rotateImage(-90)
            R.id.ic_rotate_right_24 -> cropImageView?.rotateImage(90)
            R.id.ic_flip_24_horizontally -> cropImageView?.flipImageHorizontally()
            R.id.ic_flip_24_vertically -> cropImageView?.flipImageVertically()
            android.R.id.home -> setResultCancel()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /** Crops the window's area with the options' output settings; the result comes to [deliverResult]. */
    fun cropImage() {
        val options = cropImageOptions
        cropImageView?.croppedImageAsync(
            options.outputCompressFormat, options.outputCompressQuality,
            options.outputRequestWidth, options.outputRequestHeight, options.customOutputUri
        )
    }

    /** Ends the activity with the crop's result: RESULT_OK, or [CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE] with the error. */
    fun deliverResult(uri: Uri?, error: Exception?, sampleSize: Int) {
        val view = cropImageView
        val result = CropImage.ActivityResult(
            cropImageUri, uri, error, view?.cropPoints ?: FloatArray(8), view?.wholeImageRect,
            view?.rotatedDegrees ?: 0, view?.cropRect, sampleSize
        )
        setResult(
            if (error == null) RESULT_OK else CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
            Intent().putExtra(CROP_IMAGE_EXTRA_RESULT, result)
        )
        finish()
    }

    private fun setResultCancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        const val CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE"
        const val CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS"
        const val CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT"
        const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204
        private const val CAMERA_OUTPUT_URI = "CAMERA_OUTPUT_URI"
    }
}
