/*
 * Holds a reusable Room UPDATE that sets seenAt on festival_reminder rows for one dateEpochDay.
 * The new seenAt is bound to the first placeholder and the day to the second.
 */
package unnamed;

import androidx.room.SharedSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

public final class UpdateFestivalSeenStatement extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public String createQuery() {
        return "UPDATE festival_reminder SET seenAt = ? WHERE dateEpochDay = ?";
    }

    public UpdateFestivalSeenStatement(DataBaseKT database) {
        super(database);
    }
}
