/*
 * Room insertion adapter that writes a skbfun entity's name, isKeep and position in one statement.
 */
package unnamed;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SkbfunInsertAdapter extends EntityInsertionAdapter<SkbFunction> {
  public SkbfunInsertAdapter(final RoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    // OR REPLACE means a row that clashes on a unique or primary key is replaced instead of
    // failing the insert.
    return "INSERT OR REPLACE INTO `skbfun` (`name`,`isKeep`,`position`) VALUES (?,?,?)";
  }

  @Override
  public final void bind(final SupportSQLiteStatement statement,
      final SkbFunction entity) {
    statement.bindString(1, entity.name);
    statement.bindLong(2, entity.isKeep);
    statement.bindLong(3, entity.position);
  }
}
