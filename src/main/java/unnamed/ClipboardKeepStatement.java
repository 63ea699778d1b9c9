/*
 * Reusable prepared UPDATE, compiled once per database by Room's shared-statement base, that sets
 * the keep flag of one clipboard row; bind the flag first, then the row id.
 */
package unnamed;

import androidx.room.SharedSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

public final class ClipboardKeepStatement extends SharedSQLiteStatement {
   public ClipboardKeepStatement(final DataBaseKT database) {
      super(database);
   }

   @Override
   public String createQuery() {
      return "UPDATE clipboard SET isKeep = ? WHERE id = ?";
   }
}
