package com.solravex.imemodule.database

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.solravex.imemodule.application.ImeSdkApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.Clipboard
import unnamed.FestivalReminder
import unnamed.KeyboardFunMigration4To5
import unnamed.Migration2To3
import unnamed.Migration5To6
import unnamed.Migration6To7
import unnamed.Migration7To8
import unnamed.Phrase
import unnamed.PhraseTableMigration
import unnamed.SkbFunction
import unnamed.TextEditMigration3To4
import unnamed.ToolbarDatabase

@RunWith(RobolectricTestRunner::class)
class DataBaseKTTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private val longText = "今天天气很好我们一起去公园散步然后吃午饭再回家休息"

    /** Writes a database of the given version, with the tables that version had and one row in each. */
    private fun writeOldDatabase(name: String, version: Int) {
        val file = app.getDatabasePath(name).apply { parentFile?.mkdirs(); delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE clipboard (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, content TEXT NOT NULL, isKeep INTEGER NOT NULL, time INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE side_symbol (symbolKey TEXT NOT NULL, symbolValue TEXT NOT NULL, type TEXT NOT NULL, PRIMARY KEY(symbolKey))")
            db.execSQL("CREATE TABLE usedSymbol (symbol TEXT NOT NULL, type TEXT NOT NULL, time INTEGER NOT NULL, PRIMARY KEY(symbol))")
            db.execSQL("INSERT INTO clipboard (content, isKeep, time) VALUES ('复制的文字', 1, 5000)")
            db.execSQL("INSERT INTO side_symbol VALUES ('拼', '拼', 'pinyin')")
            if (version >= 2) {
                db.execSQL("CREATE TABLE phrase (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, content TEXT NOT NULL, isKeep INTEGER NOT NULL, t9 TEXT NOT NULL, qwerty TEXT NOT NULL, lx17 TEXT NOT NULL, time INTEGER NOT NULL)")
                db.execSQL("INSERT INTO phrase (content, isKeep, t9, qwerty, lx17, time) VALUES (?, 0, '94', 'wx', 'w', 7000)", arrayOf(longText))
            }
            if (version >= 3) {
                db.execSQL("CREATE TABLE skbfun (name TEXT KEY NOT NULL, isKeep INTEGER NOT NULL, position INTEGER NOT NULL, PRIMARY KEY (name, isKeep))")
                db.execSQL("INSERT INTO skbfun VALUES ('ClipBoard', 0, 3), ('ClipBoard', 1, 3), ('Huashu', 0, 20)")
            }
            // The function rows that each later version added.
            if (version >= 4) db.execSQL("INSERT INTO skbfun VALUES ('TextEdit', 0, 15), ('TextEdit', 1, 0)")
            if (version >= 5) db.execSQL("INSERT INTO skbfun VALUES ('Huiliao', 0, 17), ('Huiliao', 1, 17)")
            if (version >= 6) db.execSQL("INSERT INTO skbfun VALUES ('AiExpert', 0, 18), ('AiExpert', 1, 18)")
            if (version >= 7) db.execSQL("INSERT INTO skbfun VALUES ('FestivalReminder', 0, 19), ('FestivalReminder', 1, 19)")
            if (version >= 6) {
                db.execSQL("CREATE TABLE festival_reminder (festivalCode TEXT NOT NULL, festivalName TEXT NOT NULL, dateEpochDay INTEGER NOT NULL, createdAt INTEGER NOT NULL, seenAt INTEGER NOT NULL, PRIMARY KEY (festivalCode, dateEpochDay))")
                db.execSQL("INSERT INTO festival_reminder VALUES ('spring', '春节', 20000, 1, 0)")
            }
            db.version = version
        }
    }

    private fun openThroughMigrations(name: String): DataBaseKT =
        Room.databaseBuilder(app, DataBaseKT::class.java, name)
            .allowMainThreadQueries()
            .addMigrations(PhraseTableMigration(), Migration2To3(), TextEditMigration3To4(), KeyboardFunMigration4To5(),
                Migration5To6(), Migration6To7(), Migration7To8())
            .build()

    @Test
    fun migratesEveryGivenVersionToTheLast() {
        for (version in 1..7) {
            val name = "old_v$version.db"
            writeOldDatabase(name, version)
            val db = openThroughMigrations(name)

            val clip = db.getDao1().findByContent("复制的文字")!!
            assertEquals(listOf(1, 5000L, "", "TEXT"), listOf(clip.isKeep, clip.time, clip.normalizedHash, clip.contentType))
            assertEquals(listOf("拼"), db.getDao4().loadAll().map { it.symbolValue })
            if (version >= 2) {
                val phrase = db.getDao3().all.single()
                assertEquals(longText.take(20) + "…", phrase.title)
                assertEquals(listOf("默认", 7000L, "wx"), listOf(phrase.category, phrase.updatedAt, phrase.extra))
            }
            val catalog = db.getDao5().getAll().map { it.name }
            assertTrue(catalog.containsAll(listOf("SelectionActions", "Undo", "Redo", "VoiceInput", "OfflineTools")))
            if (version >= 3) {
                assertEquals(listOf("Huiliao", "AiExpert", "FestivalReminder"),
                    catalog.subList(catalog.indexOf("Huiliao"), catalog.indexOf("Huiliao") + 3))
            }
            if (version >= 6) {
                assertEquals(listOf("春节"), db.getDao2().getRemindersOn(20000).map { it.festivalName })
            }
            db.close()
        }
    }

    @Test
    fun newDatabaseServesEachDaoAndTheToolbar() {
        ImeSdkApplication.context = app
        val db = DataBaseKT.getInstance()

        // The callback writes the function rows that the migrations give an older database.
        assertEquals(listOf("TextEdit", "Huiliao", "AiExpert", "FestivalReminder"),
            ToolbarDatabase.getInstance().toolbarDao().getAll().map { it.modeName })
        db.funItemDao().insert(SkbFunction("ClipBoard"))
        db.dao5.update(SkbFunction("ClipBoard", 0, 40))
        assertEquals("ClipBoard", db.toolbarDao().getAll().last().modeName)
        db.funItemDao().delete(SkbFunction("ClipBoard"))
        assertNull(db.funItemDao().findByName("ClipBoard"))

        // A text copied again keeps its row, pin and count and takes the new time.
        db.dao.insertClipboardItem(1000, "你好", "h1", "TEXT")
        val id = db.getDao1().findByContent("你好")!!.id
        db.getDao1().updateLastUsedAt(1, id)
        db.getDao1().markUsed(id, 1500)
        db.dao.insertClipboardItem(2000, "你好", "h2", "TEXT")
        db.dao.insertClipboardItem(3000, "世界", "h3", "TEXT")
        assertEquals(listOf(Clipboard("你好", id, 1, 2000, "h2", "TEXT", 1500, 1)), db.getDao1().search("你"))
        db.dao.deleteOldest(5)
        assertEquals(listOf("你好"), db.getDao1().allFavoritesDesc.map { it.content })

        // Saving a phrase with the id it was read with updates it in place.
        db.dao3().save(Phrase("常用语", 0, "标题", "默认", 0, "", "", "", 1, 1, 0, 0))
        val stored = db.dao3().findByContent("常用语")!!
        db.dao3().save(stored.copy(title = "新标题"))
        db.getDao3().updatePinned(stored.id, 1)
        assertEquals(listOf("新标题" to 1), db.getDao3().search("标题").map { it.title to it.isKeep })

        db.getDao2().insert(FestivalReminder("qixi", "七夕", 21000, 5, 0))
        db.getDao2().markSeen(21000)
        assertTrue(db.getDao2().getRemindersOn(21000).single().seenAt > 0)
        db.getDao2().delete("qixi", 21000)
        assertTrue(db.getDao2().getRemindersOn(0).isEmpty())
    }
}
