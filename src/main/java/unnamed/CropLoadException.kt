package unnamed

import android.net.Uri

/** Thrown when CropImage failed to decode a bitmap from an Uri. */
class CropLoadException(uri: Uri, message: String?) :
    CropException("crop: Failed to load sampled bitmap: $uri\r\n$message")
