/*
 * Room shared statement that increments one phrase's useCount and sets its lastUsedAt. Bind
 * lastUsedAt to index 1 and the row id to index 2.
 */
package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class PhraseUseUpdateStatement extends SharedSQLiteStatement {
   @Override
   public final String createQuery() {
      return "UPDATE phrase SET useCount = useCount + 1, lastUsedAt = ? WHERE id = ?";
   }

   public PhraseUseUpdateStatement(RoomDatabase database) {
      super(database);
   }
}
