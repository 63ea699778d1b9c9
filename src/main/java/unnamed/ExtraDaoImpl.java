package unnamed;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for side_symbol.
 */
public final class ExtraDaoImpl implements ExtraDao {
    public final RoomDatabase __db;

    public final SideSymbolInsertionAdapter __insertionAdapterOfSideSymbol;
    public final SideSymbolDeleteStatement __preparedStmtOfDeleteByType;

    public ExtraDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSideSymbol = new SideSymbolInsertionAdapter(__db);
        this.__preparedStmtOfDeleteByType = new SideSymbolDeleteStatement(__db);
    }

    @Override
    public final void insertAll(final List<SideSymbol> symbols) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfSideSymbol.insert(symbols);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public final void deleteByType(final String type) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByType.acquire();
        _stmt.bindString(1, type);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByType.release(_stmt);
        }
    }

    @Override
    public final List<SideSymbol> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from side_symbol", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfSymbolKey = CursorUtil.getColumnIndexOrThrow(_cursor, "symbolKey");
            final int _cursorIndexOfSymbolValue = CursorUtil.getColumnIndexOrThrow(_cursor, "symbolValue");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final List<SideSymbol> _result = new ArrayList<SideSymbol>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new SideSymbol(_cursor.getString(_cursorIndexOfSymbolKey), _cursor.getString(_cursorIndexOfSymbolValue), _cursor.getString(_cursorIndexOfType)));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
