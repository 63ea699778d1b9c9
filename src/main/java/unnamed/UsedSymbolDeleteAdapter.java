package unnamed;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

public final class UsedSymbolDeleteAdapter extends EntityDeletionOrUpdateAdapter<UsedSymbol> {
   public UsedSymbolDeleteAdapter(final DataBaseKT database) {
      super(database);
   }

   @Override
   public String createQuery() {
      // Deletes by primary key only.
      return "DELETE FROM `usedSymbol` WHERE `symbol` = ?";
   }

   @Override
   public void bind(SupportSQLiteStatement statement, UsedSymbol entity) {
      statement.bindString(1, entity.symbol);
   }
}
