package unnamed;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

public final class FestivalReminderInsertAdapter extends EntityInsertionAdapter<FestivalReminder> {
    public FestivalReminderInsertAdapter(DataBaseKT __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        // A reminder for the same festival and day replaces the stored one.
        return "INSERT OR REPLACE INTO `festival_reminder` (`festivalCode`,`festivalName`,`dateEpochDay`,`createdAt`,`seenAt`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, FestivalReminder entity) {
        statement.bindString(1, entity.festivalCode);
        statement.bindString(2, entity.festivalName);
        statement.bindLong(3, entity.dateEpochDay);
        statement.bindLong(4, entity.createdAt);
        statement.bindLong(5, entity.seenAt);
    }
}
