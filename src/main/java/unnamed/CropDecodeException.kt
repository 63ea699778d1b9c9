/*
 * Thrown when the image at the given URI cannot be decoded.
 */
package unnamed

import android.net.Uri

class CropDecodeException(uri: Uri) : CropException("crop: Failed to decode image: $uri")
