package unnamed;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Body of ClipboardDao.insertClipboardItem, run inside its transaction.
 */
final class ClipboardUpserter {
    private ClipboardUpserter() {
    }

    /**
     * A text that is already stored takes the new fingerprint, type and time and keeps its id,
     * pin and use counts; a new text is inserted unpinned.
     */
    static void upsertClipboardItem(ClipboardDao2 dao, String content, long updatedAt, String normalizedHash, String contentType) {
        Clipboard existing = dao.findByContent(content);
        if (existing == null) {
            dao.insertAdapter.insert(new Clipboard(content, 0L, 0, updatedAt, normalizedHash, contentType, 0L, 0L));
            return;
        }
        SupportSQLiteStatement _stmt = dao.updateStatement.acquire();
        // Bind order follows ClipboardUpdateStatement: content, normalizedHash, contentType, time, id.
        _stmt.bindString(1, content);
        _stmt.bindString(2, normalizedHash);
        _stmt.bindString(3, contentType);
        _stmt.bindLong(4, updatedAt);
        _stmt.bindLong(5, existing.id);
        try {
            _stmt.executeUpdateDelete();
        } finally {
            dao.updateStatement.release(_stmt);
        }
    }
}
