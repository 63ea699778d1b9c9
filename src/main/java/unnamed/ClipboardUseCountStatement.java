/*
 * Reusable prepared UPDATE that marks one clipboard row as used; the count is raised inside SQL,
 * so no prior read is needed; bind the last-used time, then the id.
 */
package unnamed;

import androidx.room.SharedSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

public final class ClipboardUseCountStatement extends SharedSQLiteStatement {
   public ClipboardUseCountStatement(final DataBaseKT database) {
      super(database);
   }

   @Override
   public String createQuery() {
      return "UPDATE clipboard SET useCount = useCount + 1, lastUsedAt = ? WHERE id = ?";
   }
}
