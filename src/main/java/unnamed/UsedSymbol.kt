/*
 * Room row in the usedSymbol table, one per symbol. type defaults to symbol, and time defaults to
 * creation time in ms.
 */
package unnamed

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "usedSymbol")
data class UsedSymbol(
    @PrimaryKey @JvmField val symbol: String,
    @JvmField val type: String = "symbol",
    @JvmField val time: Long = System.currentTimeMillis()
)
