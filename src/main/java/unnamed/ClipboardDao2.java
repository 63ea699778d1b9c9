/*
 * Room data access for the clipboard table. Each write acquires a reusable prepared statement from
 * one of the holder fields, binds its arguments by slot, runs it inside a transaction and then
 * releases it. Each read acquires a RoomSQLiteQuery, maps cursor rows to Clipboard objects and
 * releases both the cursor and the query in finally. Every holder is built on the one database
 * passed to the constructor. queryList serves both list queries, and insertClipboardItem wraps the
 * ClipboardUpserter call in one transaction. Every method except insertClipboardItem first asserts
 * that no suspending transaction is open.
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

@SuppressWarnings("all")
public final class ClipboardDao2 implements ClipboardDao {

    /**
     * Shared by every statement holder below, and used directly for the queries and transactions
     * in this class.
     */
    public final RoomDatabase database;

    public final ClipboardInsertAdapter insertAdapter;

    /**
     * Statement holder for updateContent, whose statement takes five bound slots.
     */
    public final ClipboardUpdateStatement updateStatement;

    public final ClipboardDeleteByIdAdapter deleteAdapter;

    public final ClipboardDeleteStatement deleteStatement;

    public final ClipboardUseCountStatement touchAdapter;

    public final ClipboardClearStatement clearStatement;

    public final ClipboardKeepStatement timeUpdateAdapter;

    public final ClipboardCountAdapter countAdapter;

    public final ClipboardTypeAdapter typeAdapter;

    public ClipboardDao2(DataBaseKT db){
        super();
        database = db;
        insertAdapter = new ClipboardInsertAdapter(db);
        new ClipboardUpdateAdapter(db);
        updateStatement = new ClipboardUpdateStatement(db);
        new ClipboardClearAdapter(db);
        deleteAdapter = new ClipboardDeleteByIdAdapter(db);
        deleteStatement = new ClipboardDeleteStatement(db);
        touchAdapter = new ClipboardUseCountStatement(db);
        clearStatement = new ClipboardClearStatement(db);
        timeUpdateAdapter = new ClipboardKeepStatement(db);
        countAdapter = new ClipboardCountAdapter(db);
        typeAdapter = new ClipboardTypeAdapter(db);
    }

    /**
     * The inner finally ends the transaction, which rolls it back if setTransactionSuccessful was
     * not reached. The outer finally returns the statement to its holder even when execution
     * throws.
     */
    public final void deleteById(long id) {
        database.assertNotSuspendingTransaction();
        // Acquired before the try, so a failure inside acquire leaves nothing to release.
        SupportSQLiteStatement _stmt = deleteAdapter.acquire();
        _stmt.bindLong(1, id);
        try {
            database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteAdapter.release(_stmt);
        }
    }

    /**
     * Follows the same acquire, bind, transaction and release order as deleteById, with the type
     * code in slot 1 of typeAdapter's statement.
     */
    public final void deleteByType(int type) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = typeAdapter.acquire();
        _stmt.bindLong(1, type);
        try {
            database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            typeAdapter.release(_stmt);
        }
    }

    public final Clipboard findByContent(String content) {
        // Matches content exactly, and LIMIT 1 returns at most one row. When duplicates exist,
        // only one of them comes back, and no match yields null.
        RoomSQLiteQuery queryS = RoomSQLiteQuery.acquire("select * from clipboard where content = ? LIMIT 1", 1);
        queryS.bindString(1, content);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, queryS, false, null);
        try {
            // Columns are located by name, so their order in the table does not matter; a missing
            // column throws before any row is read.
            int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int isKeepIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isKeep");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int normalizedHashIndex = CursorUtil.getColumnIndexOrThrow(cursor, "normalizedHash");
            int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
            int lastUsedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastUsedAt");
            int useCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "useCount");
            Clipboard result;
            // moveToFirst is false for an empty result, which selects the null branch.
            if (cursor.moveToFirst()) {
                String itemContent = cursor.getString(contentIndex);
                long id = cursor.getLong(idIndex);
                int isKeep = cursor.getInt(isKeepIndex);
                long time = cursor.getLong(timeIndex);
                String normalizedHash = cursor.getString(normalizedHashIndex);
                String contentType = cursor.getString(contentTypeIndex);
                long lastUsedAt = cursor.getLong(lastUsedAtIndex);
                long useCount = cursor.getLong(useCountIndex);
                result = new Clipboard(
                        itemContent,
                        id,
                        isKeep,
                        time,
                        normalizedHash,
                        contentType,
                        lastUsedAt,
                        useCount
                );
            } else result = null;
            return result;
        } finally {
            // These run even when mapping throws, so the cursor is closed and the query goes back
            // to Room's shared pool.
            cursor.close();
            queryS.release();
        }
    }

    public final int countAll() {
        RoomSQLiteQuery queryS = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM clipboard", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, queryS, false, null);
        try {
            // An empty cursor gives 0; otherwise the single COUNT(*) value is returned, for
            // example 3 when three rows exist.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            queryS.release();
        }
    }

    /**
     * Binds id to slot 1 and lastUsedAt to slot 2 of timeUpdateAdapter's statement, the reverse of
     * markUsed's order; id is an int here.
     */
    public final void updateLastUsedAt(int id, long lastUsedAt) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = timeUpdateAdapter.acquire();
        _stmt.bindLong(1, id);
        _stmt.bindLong(2, lastUsedAt);
        try {
            database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            timeUpdateAdapter.release(_stmt);
        }
    }

    /**
     * All three strings go through bindString, which rejects null on Android's SQLite, so content,
     * hash and type must be non-null.
     */
    public final void updateContent(String content, String normalizedHash, String contentType, long time, long id) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = updateStatement.acquire();
        // Bind order follows ClipboardUpdateStatement: content, normalizedHash, contentType, time, id.
        _stmt.bindString(1, content);
        _stmt.bindString(2, normalizedHash);
        _stmt.bindString(3, contentType);
        _stmt.bindLong(4, time);
        _stmt.bindLong(5, id);
        try {
            database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            updateStatement.release(_stmt);
        }
    }

    public final void markUsed(long id, long lastUsedAt) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = touchAdapter.acquire();
        // Slot 1 is lastUsedAt and slot 2 is id, as in ClipboardUseCountStatement.
        _stmt.bindLong(1, lastUsedAt);
        _stmt.bindLong(2, id);
        try {
            database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            touchAdapter.release(_stmt);
        }
    }

    /**
     * Binds count as the only argument of countAdapter's statement; that statement's SQL decides
     * which rows are removed.
     */
    public final void deleteOldest(int count) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = countAdapter.acquire();
        _stmt.bindLong(1, count);
        try {
            database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            countAdapter.release(_stmt);
        }
    }

    public final List<Clipboard> getAllFavoritesDesc() {
        // Rows with a higher isKeep come first, then the newest within each group. For example, a
        // row with isKeep 1 and time 5 precedes a row with isKeep 0 and time 9.
        RoomSQLiteQuery queryS = RoomSQLiteQuery.acquire("select * from clipboard ORDER BY isKeep DESC, time DESC", 0);
        return queryList(queryS);
    }

    public final List<Clipboard> search(String query) {
        // The pattern wraps the query in % on both sides, so "abc" becomes "%abc%" and matches it
        // anywhere in content. Any % or _ inside the query also act as wildcards, and an empty
        // query matches every non-null content.
        RoomSQLiteQuery queryS = RoomSQLiteQuery.acquire("select * from clipboard where content LIKE '%' || ? || '%' ORDER BY isKeep DESC, time DESC", 1);
        queryS.bindString(1, query);
        return queryList(queryS);
    }

    /**
     * Takes ownership of queryS and releases it in finally, so callers must not release it again.
     */
    private List<Clipboard> queryList(RoomSQLiteQuery queryS) {
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, queryS, false, null);
        try {
            int contentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int isKeepIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isKeep");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int normalizedHashIndex = CursorUtil.getColumnIndexOrThrow(cursor, "normalizedHash");
            int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
            int lastUsedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastUsedAt");
            int useCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "useCount");
            // Presized to the row count to avoid growing while rows are added.
            List<Clipboard> result = new ArrayList<Clipboard>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row; an empty
            // result returns an empty list, never null.
            while (cursor.moveToNext()) {
                result.add(new Clipboard(
                        cursor.getString(contentIndex),
                        cursor.getLong(idIndex),
                        cursor.getInt(isKeepIndex),
                        cursor.getLong(timeIndex),
                        cursor.getString(normalizedHashIndex),
                        cursor.getString(contentTypeIndex),
                        cursor.getLong(lastUsedAtIndex),
                        cursor.getLong(useCountIndex)
                ));
            }
            return result;
        } finally {
            cursor.close();
            queryS.release();
        }
    }

    /**
     * Runs the upsert between beginTransaction and endTransaction, so its work commits only if
     * upsertClipboardItem returns normally. updatedAt is passed after content, in the upserter's
     * parameter order.
     */
    public final void insertClipboardItem(long updatedAt, String content, String normalizedHash, String contentType) {
        database.beginTransaction();
        try {
            ClipboardUpserter.upsertClipboardItem(this, content, updatedAt, normalizedHash, contentType);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
