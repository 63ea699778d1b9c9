package unnamed;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the toolbar's order, read from skbfun.
 */
public final class ToolbarDaoImpl implements ToolbarDao {
    public final RoomDatabase __db;

    public ToolbarDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public final List<ToolbarItem> getAll() {
        // Kept rows follow the panel order (the isKeep = 0 row of the same name), as
        // KeyboardFunMigration4To5 lines them up.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT kept.name AS modeName FROM skbfun AS kept LEFT JOIN skbfun AS catalog ON catalog.name = kept.name AND catalog.isKeep = 0 WHERE kept.isKeep = 1 ORDER BY COALESCE(catalog.position, kept.position) ASC", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<ToolbarItem> _result = new ArrayList<ToolbarItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new ToolbarItem(_cursor.getString(0)));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
