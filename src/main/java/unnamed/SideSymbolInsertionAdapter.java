/*
 * Room insert adapter that writes one SideSymbol's key, value and type into side_symbol.
 */
package unnamed;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SideSymbolInsertionAdapter extends EntityInsertionAdapter {
    @Override
    public final String createQuery() {
        // OR REPLACE removes any row conflicting on a unique or primary key before inserting, so a
        // conflicting insert overwrites instead of failing.
        return "INSERT OR REPLACE INTO `side_symbol` (`symbolKey`,`symbolValue`,`type`) VALUES (?,?,?)";
    }

    public SideSymbolInsertionAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        // The bind order follows the column list; type fills the `type` column.
        SideSymbol entity = (SideSymbol) obj;
        statement.bindString(1, entity.symbolKey);
        statement.bindString(2, entity.symbolValue);
        statement.bindString(3, entity.type);
    }
}
