package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adds the FestivalReminder function right after AiExpert, in the panel order and in the quick
 * menu, the way Migration5To6 placed AiExpert after Huiliao.
 */
class Migration6To7 : Migration(6, 7) {
    override fun migrate(db: SupportSQLiteDatabase) {
        for (isKeep in 0..1) {
            db.execSQL(
                "UPDATE skbfun SET position = position + 1 WHERE isKeep = ? AND position > COALESCE((SELECT position FROM skbfun WHERE name = 'AiExpert' AND isKeep = ?), 18)",
                arrayOf<Any>(isKeep, isKeep)
            )
        }
        db.execSQL("INSERT OR IGNORE INTO skbfun (name, isKeep, position) SELECT 'FestivalReminder', isKeep, position + 1 FROM skbfun WHERE name = 'AiExpert'")
    }
}
