/*
 * Holds one gallery image as a URI string plus the time it was added, in seconds.
 */
package unnamed

data class AiGalleryImage(
    val uri: String,
    val dateAddedSeconds: Long
)
