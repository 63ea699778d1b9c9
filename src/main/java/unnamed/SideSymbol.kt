/*
 * A Room entity for table side_symbol, keyed by symbolKey.
 */
package unnamed

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "side_symbol")
data class SideSymbol(@PrimaryKey @JvmField var symbolKey: String, @JvmField var symbolValue: String, @JvmField val type: String)
