package unnamed;

import androidx.room.SharedSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

/**
 * Deletes one reminder by its primary key: bind 1 to festivalCode and 2 to dateEpochDay.
 */
public final class FestivalReminderDeleteStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "delete from festival_reminder where festivalCode = ? AND dateEpochDay = ?";
    }

    public FestivalReminderDeleteStatement(DataBaseKT __db) {
        super(__db);
    }
}
