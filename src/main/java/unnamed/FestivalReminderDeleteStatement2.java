/*
 * Reusable Room statement that deletes festival reminders dated before a bound epoch day.
 */
package unnamed;

import androidx.room.SharedSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

public final class FestivalReminderDeleteStatement2 extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // The comparison is strict, so reminders on the bound day itself are kept.
        return "DELETE FROM festival_reminder WHERE dateEpochDay < ?";
    }

    public FestivalReminderDeleteStatement2(DataBaseKT __db) {
        super(__db);
    }
}
