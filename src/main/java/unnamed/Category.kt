/*
 * Immutable pairing of a numeric type id with its display title.
 */
package unnamed

data class Category(
    val typeId: Int,
    val title: String
)
