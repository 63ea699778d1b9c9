/*
 * Room deletion adapter for skbfun rows; it removes a row only when both its name and its isKeep
 * value match the entity.
 */
package unnamed;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SkbfunDeleteAdapter extends EntityDeletionOrUpdateAdapter<SkbFunction> {
  public SkbfunDeleteAdapter(final RoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "DELETE FROM `skbfun` WHERE `name` = ? AND `isKeep` = ?";
  }

  @Override
  public final void bind(final SupportSQLiteStatement statement,
      final SkbFunction entity) {
    // Bind indexes follow the order of the ? placeholders in createQuery: name first, then isKeep.
    statement.bindString(1, entity.name);
    statement.bindLong(2, entity.isKeep);
  }
}
