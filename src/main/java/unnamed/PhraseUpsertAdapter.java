package unnamed;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Insert, and on a unique-key conflict update by id: a phrase with id 0 is added, a stored one is
 * rewritten in place. Binding follows PhraseInsertAdapter and PhraseUpdateAdapter.
 */
@SuppressWarnings("unchecked")
public final class PhraseUpsertAdapter {
    private final EntityUpsertionAdapter<Phrase> adapter;

    public PhraseUpsertAdapter(final RoomDatabase database) {
        final PhraseInsertAdapter insertBinder = new PhraseInsertAdapter(database);
        this.adapter = new EntityUpsertionAdapter<Phrase>(new EntityInsertionAdapter<Phrase>(database) {
            @Override
            public String createQuery() {
                // A plain INSERT, so a conflict reaches the update instead of replacing a row.
                return "INSERT INTO `phrase` (`content`,`id`,`title`,`category`,`isKeep`,`t9`,`qwerty`,`lx17`,`time`,`updatedAt`,`lastUsedAt`,`useCount`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Phrase entity) {
                insertBinder.bind(statement, entity);
            }
        }, (EntityDeletionOrUpdateAdapter<Phrase>) new PhraseUpdateAdapter(database));
    }

    public void upsert(final Phrase phrase) {
        adapter.upsert(phrase);
    }
}
