package unnamed;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solravex.imemodule.database.DataBaseKT;

public final class ClipboardInsertAdapter extends EntityInsertionAdapter<Clipboard> {
    public ClipboardInsertAdapter(DataBaseKT database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // nullif turns an id of 0 into NULL, so a new row gets the next id. OR REPLACE overwrites
        // the row with the same id or the same content.
        return "INSERT OR REPLACE INTO `clipboard` (`content`,`id`,`isKeep`,`time`,`normalizedHash`,`contentType`,`lastUsedAt`,`useCount`) VALUES (?,nullif(?, 0),?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Clipboard entity) {
        statement.bindString(1, entity.content);
        statement.bindLong(2, entity.id);
        statement.bindLong(3, entity.isKeep);
        statement.bindLong(4, entity.time);
        statement.bindString(5, entity.normalizedHash);
        statement.bindString(6, entity.contentType);
        statement.bindLong(7, entity.lastUsedAt);
        statement.bindLong(8, entity.useCount);
    }
}
