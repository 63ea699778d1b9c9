/*
 * Room update adapter for the clipboard table: createQuery supplies the UPDATE statement, and bind
 * copies one Clipboard entity's fields into its nine placeholders, matching the row by id.
 */
package unnamed;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

public final class ClipboardUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    public ClipboardUpdateAdapter(DataBaseKT dataBaseKT) {
        super(dataBaseKT);
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final String createQuery() {
        // OR ABORT rolls back this statement and fails on a constraint violation; id is also
        // rewritten, but with the same value bound twice.
        return "UPDATE OR ABORT `clipboard` SET `content` = ?,`id` = ?,`isKeep` = ?,`time` = ?,`normalizedHash` = ?,`contentType` = ?,`lastUsedAt` = ?,`useCount` = ? WHERE `id` = ?";
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        Clipboard entity = (Clipboard) obj;
        statement.bindString(1, entity.content);
        statement.bindLong(2, entity.id);
        statement.bindLong(3, entity.isKeep);
        statement.bindLong(4, entity.time);
        statement.bindString(5, entity.normalizedHash);
        statement.bindString(6, entity.contentType);
        statement.bindLong(7, entity.lastUsedAt);
        statement.bindLong(8, entity.useCount);
        // The ninth placeholder is the WHERE id, so the row is found by the entity's own id.
        statement.bindLong(9, entity.id);
    }
}
