/*
 * Room adapter that writes a SkbFunction back to the skbfun table, matching the row by the
 * entity's current name and isKeep.
 */
package unnamed;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

// 更新数据
public final class SkbFunUpdateAdapter extends EntityDeletionOrUpdateAdapter<SkbFunction> {
    public SkbFunUpdateAdapter(RoomDatabase roomDatabase) { super(roomDatabase); }

    @Override public final String createQuery() {
        // UPDATE OR ABORT aborts the statement if a constraint fails; because SET and WHERE carry
        // the same name and isKeep, only position can actually change.
        return "UPDATE OR ABORT `skbfun` SET `name` = ?,`isKeep` = ?,`position` = ? WHERE `name` = ? AND `isKeep` = ?";
    }

    @Override public final void bind(SupportSQLiteStatement supportSQLiteStatement, SkbFunction skbFunction) {
        SkbFunction function = skbFunction;
        // Placeholders 1-3 are the new values and 4-5 the WHERE keys; both come from the same
        // entity, so a renamed function or changed isKeep matches no row.
        supportSQLiteStatement.bindString(1, function.name);
        supportSQLiteStatement.bindLong(2, (long) function.isKeep);
        supportSQLiteStatement.bindLong(3, (long) function.position);
        supportSQLiteStatement.bindString(4, function.name);
        supportSQLiteStatement.bindLong(5, (long) function.isKeep);
    }
}
