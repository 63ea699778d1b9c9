package unnamed

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A new database has no function rows, which the migrations add to older ones: onCreate writes
 * the panel order (isKeep = 0) and the default quick menu (isKeep = 1).
 */
class DatabaseCallback : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
        PANEL_ORDER.forEachIndexed { index, name ->
            db.execSQL("INSERT OR IGNORE INTO skbfun (name, isKeep, position) VALUES (?, 0, ?)", arrayOf<Any>(name, index))
        }
        QUICK_MENU.forEach { name ->
            db.execSQL("INSERT OR IGNORE INTO skbfun (name, isKeep, position) VALUES (?, 1, ?)", arrayOf<Any>(name, PANEL_ORDER.indexOf(name)))
        }
    }

    companion object {
        /** The positions the migrations give: TextEdit 15, Huiliao 17, AiExpert 18, FestivalReminder 19, SelectionActions 26 to OfflineTools 30. */
        val PANEL_ORDER = listOf(
            "Emojicon", "SwitchKeyboard", "KeyboardHeight", "ClipBoard", "Phrases", "DarkTheme", "Feedback",
            "OneHanded", "NumberRow", "JianFan", "Mnemonic", "FloatKeyboard", "FlowerTypeface", "Custom", "Settings",
            "TextEdit", "Banghuifu", "Huiliao", "AiExpert", "FestivalReminder", "BangRunse", "Huashu", "Miaoyu",
            "Translate", "Search", "Capture", "SelectionActions", "Undo", "Redo", "VoiceInput", "OfflineTools"
        )

        /** The quick-menu rows that the migrations add to an older database. */
        val QUICK_MENU = listOf("TextEdit", "Huiliao", "AiExpert", "FestivalReminder")
    }
}
