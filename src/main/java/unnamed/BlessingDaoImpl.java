package unnamed;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for festival_reminder. Every query acquires a pooled statement and releases it in finally.
 */
public final class BlessingDaoImpl implements BlessingDao {
    public final RoomDatabase __db;

    public final FestivalReminderInsertAdapter __insertionAdapterOfFestivalReminder;

    public final FestivalReminderDeleteStatement __preparedStmtOfDelete;

    public final UpdateFestivalSeenStatement __preparedStmtOfMarkSeen;

    public BlessingDaoImpl(final DataBaseKT __db) {
        this.__db = __db;
        this.__insertionAdapterOfFestivalReminder = new FestivalReminderInsertAdapter(__db);
        this.__preparedStmtOfDelete = new FestivalReminderDeleteStatement(__db);
        this.__preparedStmtOfMarkSeen = new UpdateFestivalSeenStatement(__db);
    }

    @Override
    public final List<FestivalReminder> getRemindersOn(final long epochDay) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from festival_reminder where dateEpochDay >= ? ORDER BY dateEpochDay ASC", 1);
        _statement.bindLong(1, epochDay);
        return query(_statement);
    }

    @Override
    public final ArrayList<FestivalReminder> getUnseenRemindersFor(final long epochDay) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from festival_reminder where dateEpochDay = ? AND seenAt = 0 ORDER BY createdAt ASC", 1);
        _statement.bindLong(1, epochDay);
        return query(_statement);
    }

    @Override
    public final void insert(final FestivalReminder reminder) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfFestivalReminder.insert(reminder);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public final void delete(final String festivalCode, final long epochDay) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        _stmt.bindString(1, festivalCode);
        _stmt.bindLong(2, epochDay);
        executeUpdate(__preparedStmtOfDelete, _stmt);
    }

    @Override
    public final void markSeen(final long epochDay) {
        // UpdateFestivalSeenStatement binds seenAt first, then the day.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSeen.acquire();
        _stmt.bindLong(1, System.currentTimeMillis());
        _stmt.bindLong(2, epochDay);
        executeUpdate(__preparedStmtOfMarkSeen, _stmt);
    }

    private void executeUpdate(final SharedSQLiteStatement owner, final SupportSQLiteStatement _stmt) {
        __db.assertNotSuspendingTransaction();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            owner.release(_stmt);
        }
    }

    private ArrayList<FestivalReminder> query(final RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfFestivalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "festivalCode");
            final int _cursorIndexOfFestivalName = CursorUtil.getColumnIndexOrThrow(_cursor, "festivalName");
            final int _cursorIndexOfDateEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "dateEpochDay");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfSeenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "seenAt");
            final ArrayList<FestivalReminder> _result = new ArrayList<FestivalReminder>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new FestivalReminder(_cursor.getString(_cursorIndexOfFestivalCode), _cursor.getString(_cursorIndexOfFestivalName),
                        _cursor.getLong(_cursorIndexOfDateEpochDay), _cursor.getLong(_cursorIndexOfCreatedAt), _cursor.getLong(_cursorIndexOfSeenAt)));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
