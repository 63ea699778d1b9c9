package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Empties the phrase table.
 */
public final class DeleteAllPhrasesStatement extends SharedSQLiteStatement {

        public DeleteAllPhrasesStatement(RoomDatabase db) {
            super(db);
        }

        @Override
        public final String createQuery() {
            return "delete from phrase";
        }
    }
