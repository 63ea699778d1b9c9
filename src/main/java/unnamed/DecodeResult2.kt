/*
 * Holds an optional decoded uploaded image with an error message, which the one-argument
 * constructor sets to an empty string.
 */
package unnamed

data class DecodeResult2(
    val image: AiUploadedImage?,
    val error: String,
) {
    constructor(image: AiUploadedImage?) : this(image, "")

    override fun toString(): String = "Result(image=$image, error=$error)"
}
