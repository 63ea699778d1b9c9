package unnamed

/** Where CropImageActivity takes an image from when it is started without one. */
enum class CropSource {
    CAMERA,
    PICTURES
}
