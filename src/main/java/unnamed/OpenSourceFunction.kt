/*
 * Starts image capture or gallery picking for the crop activity, depending on the chosen
 * CropSource.
 */
package unnamed

import com.solravex.imemodule.libs.cropper.CropImageActivity
import java.io.File

class OpenSourceFunction(val activity: CropImageActivity) : (CropSource) -> Unit {
    override fun invoke(source: CropSource) {
        when (source) {
            CropSource.CAMERA -> {
                // The camera writes into a temp PNG in the cache directory, shared as a content
                // URI. That URI is stored in cameraOutputUri before the camera is launched with
                // it.
                val tmpFile = File.createTempFile("tmp_image_file", ".png", activity.cacheDir)
                tmpFile.createNewFile()
                tmpFile.deleteOnExit()

                val uri = FileProviderHelper.uriForFile(activity, tmpFile)
                activity.cameraOutputUri = uri
                activity.cameraLauncher.launch(uri)
            }
            CropSource.PICTURES -> {
                activity.galleryLauncher.launch("image/*")
            }
        }
    }
}
