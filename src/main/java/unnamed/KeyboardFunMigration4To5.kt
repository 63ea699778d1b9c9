/*
 * Room migration from version 4 to 5 that places a Huiliao entry at position 17 in skbfun.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class KeyboardFunMigration4To5 : Migration(4, 5) {
    /**
     * Order matters: catalog rows (isKeep 0) above 16 shift up to free slot 17, and Huiliao is
     * inserted there. Kept rows (isKeep 1) then copy the position of the catalog row with the same
     * name, or keep their own if none matches, and only after that is the kept Huiliao row added.
     * INSERT OR IGNORE leaves a conflicting existing row untouched.
     */
    override fun migrate(db: SupportSQLiteDatabase) { db.execSQL("UPDATE skbfun SET position = position + 1 WHERE isKeep = 0 AND position > 16"); db.execSQL("INSERT OR IGNORE INTO skbfun (name, isKeep, position) VALUES ('Huiliao', 0, 17)"); db.execSQL("UPDATE skbfun SET position = COALESCE((SELECT catalog.position FROM skbfun AS catalog WHERE catalog.name = skbfun.name AND catalog.isKeep = 0), position) WHERE isKeep = 1"); db.execSQL("INSERT OR IGNORE INTO skbfun (name, isKeep, position) VALUES ('Huiliao', 1, 17)") }
}
