/*
 * Room delete adapter for side_symbol that removes the row whose symbolKey equals the bound
 * entity's key.
 */
package unnamed;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SideSymbolDeletionAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final String createQuery() {
        return "DELETE FROM `side_symbol` WHERE `symbolKey` = ?";
    }

    public SideSymbolDeletionAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        SideSymbol entity = (SideSymbol) obj;
        // Only symbolKey is bound, so the entity's other fields do not affect which row is
        // deleted.
        statement.bindString(1, entity.symbolKey);
    }
}
