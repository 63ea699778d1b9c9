/*
 * Room shared statement that deletes the side_symbol rows whose type equals the one bound
 * parameter; bind it before each execution.
 */
package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SideSymbolDeleteStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "delete from side_symbol where type = ?";
    }

    public SideSymbolDeleteStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
