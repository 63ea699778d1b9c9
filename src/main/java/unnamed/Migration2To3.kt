/*
 * Room migration from schema 2 to 3 that creates the skbfun table, keyed by name and isKeep
 * together, unless it already exists.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration2To3 : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS skbfun (" +
                    "name TEXT KEY NOT NULL, isKeep INTEGER NOT NULL, position INTEGER NOT NULL, " +
                    "PRIMARY KEY (name, isKeep))"
        )
    }
}
