/*
 * Holds a reusable Room statement that rewrites one clipboard row's content, hash, type and time,
 * matched by id.
 */
package unnamed;

import androidx.room.SharedSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

public final class ClipboardUpdateStatement extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // Bind order is content, normalizedHash, contentType, time, then id.
        return "UPDATE clipboard SET content = ?, normalizedHash = ?, contentType = ?, time = ? WHERE id = ?";
    }

    public ClipboardUpdateStatement(DataBaseKT __db) {
        super(__db);
    }
}
