/*
 * An immutable unit record holding an id, label, symbol, category, scale and offset.
 */
package unnamed

data class UnitDefinition(
    val id: String,
    val label: String,
    val symbol: String,
    val category: UnitCategory,
    val scale: Double,
    val offset: Double
)
