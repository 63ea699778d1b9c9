package unnamed;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

public final class UsedSymbolInsertAdapter extends EntityInsertionAdapter<UsedSymbol> {
   public UsedSymbolInsertAdapter(final DataBaseKT database) {
      super(database);
   }

   @Override
   public String createQuery() {
      // A symbol used again replaces its row, so its time moves to now.
      return "INSERT OR REPLACE INTO `usedSymbol` (`symbol`,`type`,`time`) VALUES (?,?,?)";
   }

   @Override
   public void bind(SupportSQLiteStatement statement, UsedSymbol entity) {
      statement.bindString(1, entity.symbol);
      statement.bindString(2, entity.type);
      statement.bindLong(3, entity.time);
   }
}
