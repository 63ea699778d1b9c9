package unnamed;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for skbfun. Writes run in a transaction, reads release their pooled query in finally.
 */
public final class FunItemDaoImpl implements FunItemDao {
    public final RoomDatabase __db;

    public final SkbfunInsertAdapter __insertionAdapterOfSkbFunction;

    public final SkbfunDeleteAdapter __deletionAdapterOfSkbFunction;

    public final SkbFunUpdateAdapter __updateAdapterOfSkbFunction;

    public FunItemDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSkbFunction = new SkbfunInsertAdapter(__db);
        this.__deletionAdapterOfSkbFunction = new SkbfunDeleteAdapter(__db);
        this.__updateAdapterOfSkbFunction = new SkbFunUpdateAdapter(__db);
    }

    @Override
    public final SkbFunction findByName(final String name) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from skbfun where name = ? AND isKeep = 1 LIMIT 1", 1);
        _statement.bindString(1, name);
        final List<SkbFunction> _rows = query(_statement);
        return _rows.isEmpty() ? null : _rows.get(0);
    }

    @Override
    public final List<SkbFunction> getAll() {
        return query(RoomSQLiteQuery.acquire("select * from skbfun where isKeep = 0 ORDER BY position ASC", 0));
    }

    @Override
    public final void insert(final SkbFunction item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfSkbFunction.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public final void delete(final SkbFunction item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfSkbFunction.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public final void update(final SkbFunction item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfSkbFunction.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    private List<SkbFunction> query(final RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfIsKeep = CursorUtil.getColumnIndexOrThrow(_cursor, "isKeep");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final List<SkbFunction> _result = new ArrayList<SkbFunction>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new SkbFunction(_cursor.getString(_cursorIndexOfName), _cursor.getInt(_cursorIndexOfIsKeep), _cursor.getInt(_cursorIndexOfPosition)));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
