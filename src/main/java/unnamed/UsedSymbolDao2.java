/*
 * Room data access for the usedSymbol table. It counts the rows of one type, inserts a symbol,
 * runs a count-based statement for a type, and lists emoji or symbol entries. Reads acquire a
 * RoomSQLiteQuery and release it together with the cursor in finally. Writes run inside a
 * transaction on the shared database, and the statement holder is released after use. Every method
 * first asserts that no suspending transaction is open.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

import java.util.ArrayList;
import java.util.List;

/**
 * 已用符号数据访问对象
 */
@SuppressWarnings("all")
public final class UsedSymbolDao2 implements UsedSymbolDao {

    public final RoomDatabase database;

    public final UsedSymbolInsertAdapter insertAdapter;

    /**
     * Statement holder used only by updateCount.
     */
    public final UsedSymbolDeleteStatement updateCountStatement;

    public UsedSymbolDao2(DataBaseKT db){
        super();
        database = db;
        insertAdapter = new UsedSymbolInsertAdapter(db);
        new UsedSymbolDeleteAdapter(db);
        new UsedSymbolUpdateAdapter(db);
        updateCountStatement = new UsedSymbolDeleteStatement(db);
    }

    @Override
    public final int countByType(String type) {
        RoomSQLiteQuery queryS = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM usedSymbol where type = ?", 1);
        queryS.bindString(1, type);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, queryS, false, null);
        try {
            // Returns 0 when the cursor is empty; otherwise returns the single COUNT(*) value for
            // that type.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            queryS.release();
        }
    }

    /**
     * The parameter is an Object cast to UsedSymbol, so any other type throws ClassCastException
     * before the transaction begins.
     */
    public final void insertSymbol(Object o) {
        UsedSymbol symbol = (UsedSymbol) o;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertAdapter.insert(symbol);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public final void updateCount(int count, String type) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = updateCountStatement.acquire();
        // The type binds to slot 1 and the count to slot 2 of updateCountStatement's statement.
        _stmt.bindString(1, type);
        _stmt.bindLong(2, count);
        try {
            database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            updateCountStatement.release(_stmt);
        }
    }

    public final List<UsedSymbol> getEmojiUsedSymbol() {
        // Passes a literal type key, so only rows stored under exactly "emoji" are returned.
        return loadByType("emoji");
    }

    /**
     * Passes a literal type key, so only rows stored under exactly "symbol" are returned.
     */
    public final List<UsedSymbol> getSymbolUsedSymbol() {
        return loadByType("symbol");
    }

    /** Symbols of one type, most recently used first. */
    private List<UsedSymbol> loadByType(String type) {
        RoomSQLiteQuery queryS = RoomSQLiteQuery.acquire("select * from usedSymbol where type = ? ORDER BY time DESC", 1);
        queryS.bindString(1, type);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, queryS, false, null);
        try {
            int symbolIndex = CursorUtil.getColumnIndexOrThrow(cursor, "symbol");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            // Presized to the row count; an empty result returns an empty list, never null.
            List<UsedSymbol> result = new ArrayList<UsedSymbol>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new UsedSymbol(cursor.getString(symbolIndex), cursor.getString(typeIndex), cursor.getLong(timeIndex)));
            }
            return result;
        } finally {
            cursor.close();
            queryS.release();
        }
    }
}
