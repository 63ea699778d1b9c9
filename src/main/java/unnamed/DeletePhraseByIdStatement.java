/*
 * Room statement that deletes the phrase row whose id equals the one bound argument.
 */
package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeletePhraseByIdStatement extends SharedSQLiteStatement {

        public DeletePhraseByIdStatement(RoomDatabase db) {
            super(db);
        }

        /**
         * Reused by Room across calls; position 1 takes the id.
         */
        @Override
        public final String createQuery() {
            return "delete from phrase where id = ?";
        }
    }
