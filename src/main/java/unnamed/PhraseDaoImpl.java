/*
 * Room data access for the phrase table. Reads map every column of a row into a Phrase. Writes go
 * through shared prepared statements or an upsert adapter, each inside its own transaction. Every
 * method first asserts it is not inside a suspending transaction. Each query acquires a pooled
 * RoomSQLiteQuery and reads through a Cursor, then closes the cursor and releases the query in a
 * finally block, so callers receive plain objects with no database resources left open.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class PhraseDaoImpl implements PhraseDao {
    /**
     * Every statement and adapter here runs against this one database.
     */
    public final RoomDatabase __db;

    public final PhraseInsertAdapter __insertionAdapterOfPhrase;

    /**
     * Shared and reused: acquire() hands out its statement, and executeUpdate must release it
     * afterwards.
     */
    public final DeletePhraseByIdStatement __preparedStmtOfDeleteById;

    /**
     * Its SQL receives a timestamp and an id from markUsed.
     */
    public final PhraseUseUpdateStatement __preparedStmtOfUpdateLastUsedAndCount;

    public final PhraseUpsertAdapter __upsertionAdapterOfPhrase;

    /**
     * Its SQL receives an isKeep value and an id from updatePinned.
     */
    public final PhrasePinStatement __preparedStmtOfUpdatePinned;

    public PhraseDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPhrase = new PhraseInsertAdapter(__db);
        new PhraseDeletionAdapter(__db);
        new PhraseUpdateAdapter(__db);
        new DeletePhraseByContentStatement(__db);
        this.__preparedStmtOfDeleteById = new DeletePhraseByIdStatement(__db);
        this.__preparedStmtOfUpdateLastUsedAndCount = new PhraseUseUpdateStatement(__db);
        this.__upsertionAdapterOfPhrase = new PhraseUpsertAdapter(__db);
        new DeleteAllPhrasesStatement(__db);
        this.__preparedStmtOfUpdatePinned = new PhrasePinStatement(__db);
    }

    /**
     * Returns the phrase whose id column matches, or null when no row has that id.
     */
    public final Phrase findById(final long phraseId) {
        final String _sql = "select * from phrase where id = ? LIMIT 1";
        // The second argument is the number of ? placeholders. The query comes from Room's pool,
        // and release() in the finally block returns it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Placeholders are 1-based, so the id fills the only ? in the SQL.
        _statement.bindLong(_argIndex, phraseId);
        // Room's guard: this blocking call fails fast if it is made from inside a suspending
        // transaction.
        this.__db.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first; null means there is no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read. A missing
            // column throws IllegalArgumentException rather than reading the wrong field.
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfIsKeep = CursorUtil.getColumnIndexOrThrow(_cursor, "isKeep");
            final int _cursorIndexOfT9 = CursorUtil.getColumnIndexOrThrow(_cursor, "t9");
            final int _cursorIndexOfQwerty = CursorUtil.getColumnIndexOrThrow(_cursor, "qwerty");
            final int _cursorIndexOfLx17 = CursorUtil.getColumnIndexOrThrow(_cursor, "lx17");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfLastUsedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsedAt");
            final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "useCount");
            final Phrase _result;
            // LIMIT 1 allows at most one row; an empty result makes moveToFirst return false, and
            // the method returns null.
            if (_cursor.moveToFirst()) {
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpCategory;
                _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                final int _tmpIsKeep;
                _tmpIsKeep = _cursor.getInt(_cursorIndexOfIsKeep);
                final String _tmpT9;
                _tmpT9 = _cursor.getString(_cursorIndexOfT9);
                final String _tmpQwerty;
                _tmpQwerty = _cursor.getString(_cursorIndexOfQwerty);
                final String _tmpLx17;
                _tmpLx17 = _cursor.getString(_cursorIndexOfLx17);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final long _tmpUpdatedAt;
                _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                final long _tmpLastUsedAt;
                _tmpLastUsedAt = _cursor.getLong(_cursorIndexOfLastUsedAt);
                final long _tmpUseCount;
                _tmpUseCount = _cursor.getLong(_cursorIndexOfUseCount);
                // The argument order must match Phrase's constructor: content, id, title,
                // category, isKeep, t9, qwerty, lx17, time, updatedAt, lastUsedAt, useCount.
                _result = new Phrase(_tmpContent,_tmpId,_tmpTitle,_tmpCategory,_tmpIsKeep,_tmpT9,_tmpQwerty,_tmpLx17,_tmpTime,_tmpUpdatedAt,_tmpLastUsedAt,_tmpUseCount);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on both normal return and exception, closing the cursor and returning the query
            // to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Lists every phrase with pinned rows first. Ordering by isKeep DESC, then time DESC, turns
     * rows (isKeep 0, time 5), (1, 1), (0, 9) into (1, 1), (0, 9), (0, 5).
     */
    public final List<Phrase> getAll() {
        final String _sql = "select * from phrase ORDER BY isKeep DESC, time DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfIsKeep = CursorUtil.getColumnIndexOrThrow(_cursor, "isKeep");
            final int _cursorIndexOfT9 = CursorUtil.getColumnIndexOrThrow(_cursor, "t9");
            final int _cursorIndexOfQwerty = CursorUtil.getColumnIndexOrThrow(_cursor, "qwerty");
            final int _cursorIndexOfLx17 = CursorUtil.getColumnIndexOrThrow(_cursor, "lx17");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfLastUsedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsedAt");
            final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "useCount");
            // Presized to the row count; an empty table yields an empty list, not null.
            final List<Phrase> _result = new ArrayList<Phrase>(_cursor.getCount());
            // The cursor starts before the first row, so this loop visits each row once.
            while (_cursor.moveToNext()) {
                final Phrase _item;
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpCategory;
                _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                final int _tmpIsKeep;
                _tmpIsKeep = _cursor.getInt(_cursorIndexOfIsKeep);
                final String _tmpT9;
                _tmpT9 = _cursor.getString(_cursorIndexOfT9);
                final String _tmpQwerty;
                _tmpQwerty = _cursor.getString(_cursorIndexOfQwerty);
                final String _tmpLx17;
                _tmpLx17 = _cursor.getString(_cursorIndexOfLx17);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final long _tmpUpdatedAt;
                _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                final long _tmpLastUsedAt;
                _tmpLastUsedAt = _cursor.getLong(_cursorIndexOfLastUsedAt);
                final long _tmpUseCount;
                _tmpUseCount = _cursor.getLong(_cursorIndexOfUseCount);
                _item = new Phrase(_tmpContent,_tmpId,_tmpTitle,_tmpCategory,_tmpIsKeep,_tmpT9,_tmpQwerty,_tmpLx17,_tmpTime,_tmpUpdatedAt,_tmpLastUsedAt,_tmpUseCount);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Exact match on content. Uses queryPhrases and returns its first row, or null when the list
     * is empty.
     */
    public final Phrase findByContent(final String content) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from phrase where content = ? LIMIT 1", 1);
        _statement.bindString(1, content);
        final List<Phrase> _rows = queryPhrases(_statement);
        return _rows.isEmpty() ? null : _rows.get(0);
    }

    /**
     * Substring match on content or title: the query "ab" matches the content "cabin". Results
     * follow getAll's order, pinned first and then newest.
     */
    public final List<Phrase> search(final String query) {
        // The LIKE pattern is assembled in SQL around the bound value. A % or _ inside the query
        // still acts as a wildcard, and an empty query matches every row whose content or title is
        // non-null.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from phrase where content LIKE '%' || ? || '%' OR title LIKE '%' || ? || '%' ORDER BY isKeep DESC, time DESC", 2);
        // The same text fills both placeholders, one for content and one for title.
        _statement.bindString(1, query);
        _statement.bindString(2, query);
        return queryPhrases(_statement);
    }

    /**
     * Writes the phrase through the upsert adapter inside a single transaction.
     */
    public final void save(final Phrase phrase) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __upsertionAdapterOfPhrase.upsert(phrase);
            // Must come before endTransaction. If upsert throws, this call is skipped and
            // endTransaction rolls the write back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Records one use of a phrase; executeUpdate runs the bound shared statement and then releases
     * it.
     */
    public final void markUsed(final long id, final long lastUsedAt) {
        // PhraseUseUpdateStatement binds lastUsedAt first, then the id.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastUsedAndCount.acquire();
        _stmt.bindLong(1, lastUsedAt);
        _stmt.bindLong(2, id);
        executeUpdate(__preparedStmtOfUpdateLastUsedAndCount, _stmt);
    }

    /**
     * Deletes the row with that id; an id with no row changes nothing and raises no error.
     */
    public final void deleteById(final long id) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        _stmt.bindLong(1, id);
        executeUpdate(__preparedStmtOfDeleteById, _stmt);
    }

    /**
     * isKeep is bound as a long. getAll and search sort by it in descending order, so larger
     * values are listed first.
     */
    public final void updatePinned(final long id, final int isKeep) {
        // PhrasePinStatement binds isKeep first, then the id.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePinned.acquire();
        _stmt.bindLong(1, isKeep);
        _stmt.bindLong(2, id);
        executeUpdate(__preparedStmtOfUpdatePinned, _stmt);
    }

    /**
     * Runs a bound shared statement in its own transaction and then releases it. The row count
     * returned by executeUpdateDelete is discarded.
     */
    private void executeUpdate(final androidx.room.SharedSQLiteStatement owner, final SupportSQLiteStatement _stmt) {
        __db.assertNotSuspendingTransaction();
        // The outer finally releases the statement even if beginTransaction itself throws, so the
        // shared statement becomes available again.
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                // Ends the transaction before releasing the statement; the change is committed
                // only if setTransactionSuccessful was reached.
                __db.endTransaction();
            }
        } finally {
            owner.release(_stmt);
        }
    }

    /**
     * Maps each row of an already bound query to a Phrase and releases the query afterwards, so
     * callers must not use _statement again.
     */
    private List<Phrase> queryPhrases(final RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfIsKeep = CursorUtil.getColumnIndexOrThrow(_cursor, "isKeep");
            final int _cursorIndexOfT9 = CursorUtil.getColumnIndexOrThrow(_cursor, "t9");
            final int _cursorIndexOfQwerty = CursorUtil.getColumnIndexOrThrow(_cursor, "qwerty");
            final int _cursorIndexOfLx17 = CursorUtil.getColumnIndexOrThrow(_cursor, "lx17");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfLastUsedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsedAt");
            final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "useCount");
            final List<Phrase> _result = new ArrayList<Phrase>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Arguments follow the same column order as the Phrase built in findById.
                _result.add(new Phrase(_cursor.getString(_cursorIndexOfContent), _cursor.getLong(_cursorIndexOfId),
                        _cursor.getString(_cursorIndexOfTitle), _cursor.getString(_cursorIndexOfCategory),
                        _cursor.getInt(_cursorIndexOfIsKeep), _cursor.getString(_cursorIndexOfT9),
                        _cursor.getString(_cursorIndexOfQwerty), _cursor.getString(_cursorIndexOfLx17),
                        _cursor.getLong(_cursorIndexOfTime), _cursor.getLong(_cursorIndexOfUpdatedAt),
                        _cursor.getLong(_cursorIndexOfLastUsedAt), _cursor.getLong(_cursorIndexOfUseCount)));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
