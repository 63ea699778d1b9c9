/*
 * Reusable prepared DELETE for used symbols: bind a type and a count, and each row whose symbol is
 * among the count oldest of that type by time is removed.
 */
package unnamed;

import androidx.room.SharedSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

public final class UsedSymbolDeleteStatement extends SharedSQLiteStatement {
   public UsedSymbolDeleteStatement(final DataBaseKT database) {
      super(database);
   }

   @Override
   public String createQuery() {
      return "DELETE FROM usedSymbol WHERE symbol IN ( SELECT symbol FROM usedSymbol WHERE type = ? ORDER BY time ASC LIMIT ?)";
   }
}
