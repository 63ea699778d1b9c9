/*
 * A data class whose label is resultingText; its toString shows both fields.
 */
package unnamed

data class AppendEdit(
    val value: String, val resultingText: String
) : LabelSource() {
    override fun getLabel(): String = resultingText

    override fun toString(): String = "Append(value=$value, resultingText=$resultingText)"
}
