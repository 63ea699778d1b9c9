/*
 * Room insertion adapter writing a Phrase entity into the phrase table; INSERT OR REPLACE deletes
 * any row that conflicts on a unique key before inserting.
 */
package unnamed;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PhraseInsertAdapter extends EntityInsertionAdapter {
   public PhraseInsertAdapter(final RoomDatabase database) {
      super(database);
   }

   @Override
   public String createQuery() {
      // nullif(?, 0) turns an id of 0 into NULL, so a phrase without an assigned id is inserted
      // with no explicit id.
      return "INSERT OR REPLACE INTO `phrase` (`content`,`id`,`title`,`category`,`isKeep`,`t9`,`qwerty`,`lx17`,`time`,`updatedAt`,`lastUsedAt`,`useCount`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
   }

   @Override
   public void bind(SupportSQLiteStatement statement, Object item) {
      Phrase entity = (Phrase) item;
      statement.bindString(1, entity.content);
      statement.bindLong(2, entity.id);
      statement.bindString(3, entity.title);
      statement.bindString(4, entity.category);
      statement.bindLong(5, entity.isKeep);
      statement.bindString(6, entity.t9);
      statement.bindString(7, entity.qwerty);
      statement.bindString(8, entity.lx17);
      statement.bindLong(9, entity.time);
      statement.bindLong(10, entity.updatedAt);
      statement.bindLong(11, entity.lastUsedAt);
      statement.bindLong(12, entity.useCount);
   }
}
