package unnamed;

import androidx.room.SharedSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

/**
 * Trims the history: bind 1 to how many of the oldest unpinned rows to delete.
 */
public final class ClipboardCountAdapter extends SharedSQLiteStatement {
    public ClipboardCountAdapter(DataBaseKT database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM clipboard WHERE id IN (SELECT id FROM clipboard WHERE isKeep = 0 ORDER BY time ASC LIMIT ?)";
    }
}
