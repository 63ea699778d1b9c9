package unnamed;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

public final class ClipboardClearAdapter extends EntityDeletionOrUpdateAdapter<Clipboard> {
    public ClipboardClearAdapter(DataBaseKT database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // Deletes by primary key only.
        return "DELETE FROM `clipboard` WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Clipboard entity) {
        statement.bindLong(1, entity.id);
    }
}
