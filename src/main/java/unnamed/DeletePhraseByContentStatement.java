/*
 * Room statement that deletes every phrase row whose content equals the one bound argument.
 */
package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeletePhraseByContentStatement extends SharedSQLiteStatement {

        public DeletePhraseByContentStatement(RoomDatabase db) {
            super(db);
        }

        /**
         * Room compiles and reuses this SQL; callers bind position 1.
         */
        @Override
        public final String createQuery() {
            return "delete from phrase where content = ?";
        }
    }
