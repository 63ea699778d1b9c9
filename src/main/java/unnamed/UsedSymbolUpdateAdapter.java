/*
 * Room update adapter that rewrites a usedSymbol row, found by its symbol, with the entity's
 * symbol, type and time; UPDATE OR ABORT stops the statement on a constraint conflict.
 */
package unnamed;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

public final class UsedSymbolUpdateAdapter extends EntityDeletionOrUpdateAdapter {
   public UsedSymbolUpdateAdapter(final DataBaseKT database) {
      super(database);
   }

   @Override
   public String createQuery() {
      return "UPDATE OR ABORT `usedSymbol` SET `symbol` = ?,`type` = ?,`time` = ? WHERE `symbol` = ?";
   }

   @Override
   public void bind(SupportSQLiteStatement statement, Object item) {
      UsedSymbol entity = (UsedSymbol) item;
      statement.bindString(1, entity.symbol);
      statement.bindString(2, entity.type);
      statement.bindLong(3, entity.time);
      // The symbol is bound twice, as new value and as key, so an update can change type and time
      // but not which row it hits.
      statement.bindString(4, entity.symbol);
   }
}
