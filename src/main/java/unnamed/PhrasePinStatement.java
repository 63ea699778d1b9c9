package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Pins or unpins a phrase: bind 1 to isKeep and 2 to the id.
 */
public final class PhrasePinStatement extends SharedSQLiteStatement {

        public PhrasePinStatement(RoomDatabase db) {
            super(db);
        }

        @Override
        public final String createQuery() {
            return "UPDATE phrase SET isKeep = ? WHERE id = ?";
        }
    }
