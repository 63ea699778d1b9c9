/*
 * Room shared statement that deletes every row of the skbfun table; Room reuses the compiled
 * statement across calls on one instance.
 */
package unnamed;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

// 删除全部
public final class SkbFunDeleteStatement extends SharedSQLiteStatement {
    public SkbFunDeleteStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override public final String createQuery() {
        return "delete from skbfun";
    }
}
