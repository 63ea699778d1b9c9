package unnamed

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** Content uris for the cropper's cache files, served by CropFileProvider. */
object FileProviderHelper {
    fun uriForFile(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".cropper.fileprovider", file)
}
