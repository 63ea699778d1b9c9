package unnamed;

import androidx.room.SharedSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

/**
 * Clears the clipboard history and keeps the pinned rows.
 */
public final class ClipboardClearStatement extends SharedSQLiteStatement {
    public ClipboardClearStatement(DataBaseKT database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "delete from clipboard where isKeep = 0";
    }
}
