/*
 * Pairs an error code with its message; toString prints both fields.
 */
package unnamed

data class ErrorResult(
    val code: Int,
    val message: String
) {
    override fun toString(): String = "Error(code=$code, message=$message)"
}
