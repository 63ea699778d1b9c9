package unnamed;

import androidx.room.SharedSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

/**
 * Deletes every clipboard row with the bound isKeep value (0: the unpinned history).
 */
public final class ClipboardTypeAdapter extends SharedSQLiteStatement {
    public ClipboardTypeAdapter(DataBaseKT database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "delete from clipboard where isKeep = ?";
    }
}
