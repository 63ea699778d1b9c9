/*
 * Room update adapter that rewrites every column of a phrase row, locating the row by its id.
 */
package unnamed;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PhraseUpdateAdapter extends EntityDeletionOrUpdateAdapter {
	public PhraseUpdateAdapter(RoomDatabase database) {
		super(database);
	}

	@Override
	public final String createQuery() {
		// OR ABORT makes a constraint violation abort this statement. There are 13 placeholders:
		// 12 in the SET list and the id in WHERE.
		return "UPDATE OR ABORT `phrase` SET `content` = ?,`id` = ?,`title` = ?,`category` = ?,`isKeep` = ?,`t9` = ?,`qwerty` = ?,`lx17` = ?,`time` = ?,`updatedAt` = ?,`lastUsedAt` = ?,`useCount` = ? WHERE `id` = ?";
	}

	@Override
	public final void bind(SupportSQLiteStatement statement, Object value) {
		Phrase phrase = (Phrase)value;
		// String fields go through bindString, which rejects null on Android's SQLite, so content,
		// title, category, t9, qwerty and lx17 must be non-null.
		statement.bindString(1, phrase.content);
		statement.bindLong(2, phrase.id);
		statement.bindString(3, phrase.title);
		statement.bindString(4, phrase.category);
		statement.bindLong(5, phrase.isKeep);
		statement.bindString(6, phrase.t9);
		statement.bindString(7, phrase.qwerty);
		statement.bindString(8, phrase.lx17);
		statement.bindLong(9, phrase.time);
		statement.bindLong(10, phrase.updatedAt);
		statement.bindLong(11, phrase.lastUsedAt);
		statement.bindLong(12, phrase.useCount);
		// Slot 13 binds the same id as slot 2, so the row's id is written back unchanged.
		statement.bindLong(13, phrase.id);
	}
}
