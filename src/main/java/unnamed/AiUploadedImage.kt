/*
 * Holds an image's upload record; only localPath and state are required, and the other fields
 * default to empty or zero.
 */
package unnamed

data class AiUploadedImage(
    val localPath: String,
    val id: String = "",
    val url: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val sha256: String = "",
    val state: UploadState,
    val error: String = ""
) {
    companion object {
        /**
         * Rebuilds image with every other field kept, like copy(state = state, error = error).
         */
        fun copyWithStateAndError(image: AiUploadedImage, state: UploadState, error: String): AiUploadedImage {
            return AiUploadedImage(image.localPath, image.id, image.url, image.width, image.height, image.sha256, state, error)
        }
    }
}
