/*
 * A Room migration from version 5 to 6. It creates the festival_reminder table, keyed by the pair
 * of festival code and epoch day. It then moves AiExpert into the skbfun ordering directly after
 * Huiliao.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration5To6 : Migration(5, 6) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS festival_reminder (festivalCode TEXT NOT NULL, festivalName TEXT NOT NULL, dateEpochDay INTEGER NOT NULL, createdAt INTEGER NOT NULL, seenAt INTEGER NOT NULL, PRIMARY KEY (festivalCode, dateEpochDay))")

        // 将 Huiliao 之后的项后移一位 (找不到 Huiliao 时以位置 17 为准)，
        // 再把 AiExpert 插在 Huiliao 之后。

        db.execSQL("UPDATE skbfun SET position = position + 1 WHERE isKeep = 0 AND position > COALESCE((SELECT position FROM skbfun WHERE name = 'Huiliao' AND isKeep = 0), 17)")

        // The isKeep groups are shifted separately, each relative to its own Huiliao row. For
        // example, if Huiliao is at 3 with isKeep = 1, rows at 4 and 5 move to 5 and 6.
        db.execSQL("UPDATE skbfun SET position = position + 1 WHERE isKeep = 1 AND position > COALESCE((SELECT position FROM skbfun WHERE name = 'Huiliao' AND isKeep = 1), 17)")

        // This runs after both shifts so that Huiliao's position + 1 is already free. It adds one
        // AiExpert row per Huiliao row, and none if Huiliao is absent.
        db.execSQL("INSERT OR IGNORE INTO skbfun (name, isKeep, position) SELECT 'AiExpert', isKeep, position + 1 FROM skbfun WHERE name = 'Huiliao'")
    }
}
