/*
 * Reusable prepared UPDATE setting one side symbol's value; bind value, key, then type, since a
 * key is matched within its type.
 */
package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SideSymbolUpdateStatement extends SharedSQLiteStatement {
   public SideSymbolUpdateStatement(final RoomDatabase database) {
      super(database);
   }

   @Override
   public String createQuery() {
      return "update side_symbol set symbolValue =? where symbolKey =? AND type = ?";
   }
}
