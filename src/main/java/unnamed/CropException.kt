package unnamed

/** Base of the cropper's load and decode errors. */
open class CropException(message: String) : Exception(message)
