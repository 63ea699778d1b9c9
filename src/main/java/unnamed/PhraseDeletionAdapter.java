/*
 * Room deletion adapter that removes one phrase row by its id, which bind places in the single
 * placeholder.
 */
package unnamed;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PhraseDeletionAdapter extends EntityDeletionOrUpdateAdapter {
  public PhraseDeletionAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    return "DELETE FROM `phrase` WHERE `id` = ?";
  }

  @Override
  public final void bind(SupportSQLiteStatement statement, Object entity) {
    // The entity is cast to Phrase, so any other type throws ClassCastException.
    statement.bindLong(1, ((Phrase)entity).id);
  }
}
