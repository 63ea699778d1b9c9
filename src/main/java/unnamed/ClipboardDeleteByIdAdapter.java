package unnamed;

import androidx.room.SharedSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

/**
 * Deletes one clipboard row; bind 1 to its id.
 */
public final class ClipboardDeleteByIdAdapter extends SharedSQLiteStatement {
    public ClipboardDeleteByIdAdapter(DataBaseKT database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "delete from clipboard where id = ?";
    }
}
