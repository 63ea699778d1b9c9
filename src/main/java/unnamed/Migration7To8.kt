/*
 * Upgrades the Room schema from version 7 to 8. The phrase and clipboard tables are rebuilt by
 * creating a new table, copying the rows, dropping the old table and renaming the new one. A new
 * menu_usage table is created, and five built-in entries are seeded into skbfun at positions 26 to
 * 30 with INSERT OR IGNORE, so a row that would break a constraint of skbfun is skipped instead of
 * failing. The indexes are created after the rename so they attach to the final table names.
 */
package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration7To8 : Migration(7, 8) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // This binds execSQL once so each statement below is a single call.
        val process: (String) -> Unit = db::execSQL
        // ── phrase ────────────────────────────────────────────────────────────
        // 重建表以加入 title / category 字段，并将旧数据 content 截断为前 20 字写入 title
        process("CREATE TABLE IF NOT EXISTS phrase_new (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, content TEXT NOT NULL, title TEXT NOT NULL DEFAULT '', category TEXT NOT NULL DEFAULT '默认', isKeep INTEGER NOT NULL, t9 TEXT NOT NULL, qwerty TEXT NOT NULL, lx17 TEXT NOT NULL, time INTEGER NOT NULL, updatedAt INTEGER NOT NULL DEFAULT 0, lastUsedAt INTEGER NOT NULL DEFAULT 0, useCount INTEGER NOT NULL DEFAULT 0)")
        // title 为 content 前 20 字符，超过 20 时末尾加省略号；旧数据以 time 作为 updatedAt，lastUsedAt 与 useCount 初始为 0
        process("INSERT INTO phrase_new (content, title, category, isKeep, t9, qwerty, lx17, time, updatedAt, lastUsedAt, useCount) SELECT content, CASE WHEN length(trim(content)) > 20 THEN substr(trim(content), 1, 20) || '…' ELSE trim(content) END, '默认', isKeep, t9, qwerty, lx17, time, time, 0, 0 FROM phrase")
        // The id column is not copied, so every phrase row gets a fresh autoincrement id in
        // insertion order.
        process("DROP TABLE phrase")
        process("ALTER TABLE phrase_new RENAME TO phrase")
        // Index creation fails if two copied rows share the same content; only title is trimmed,
        // and content is copied as is.
        process("CREATE UNIQUE INDEX IF NOT EXISTS index_phrase_content ON phrase(content)")
        process("CREATE INDEX IF NOT EXISTS index_phrase_category ON phrase(category)")

        // ── clipboard ─────────────────────────────────────────────────────────
        process("CREATE TABLE IF NOT EXISTS clipboard_new (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, content TEXT NOT NULL, isKeep INTEGER NOT NULL, time INTEGER NOT NULL, normalizedHash TEXT NOT NULL DEFAULT '', contentType TEXT NOT NULL DEFAULT 'TEXT', lastUsedAt INTEGER NOT NULL DEFAULT 0, useCount INTEGER NOT NULL DEFAULT 0)")
        // Old clipboard rows all get an empty normalizedHash, the 'TEXT' type and zero usage, and
        // fresh ids.
        process("INSERT INTO clipboard_new (content, isKeep, time, normalizedHash, contentType, lastUsedAt, useCount) SELECT content, isKeep, time, '', 'TEXT', 0, 0 FROM clipboard")
        process("DROP TABLE clipboard")
        process("ALTER TABLE clipboard_new RENAME TO clipboard")
        // As with phrase, this needs content to be distinct across the copied clipboard rows.
        process("CREATE UNIQUE INDEX IF NOT EXISTS index_clipboard_content ON clipboard(content)")

        // ── menu_usage（新表）────────────────────────────────────────────────
        process("CREATE TABLE IF NOT EXISTS menu_usage (mode TEXT NOT NULL, useCount INTEGER NOT NULL DEFAULT 0, lastUsedAt INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(mode))")
        // 初始化内置模式条目
        listOf("SelectionActions", "Undo", "Redo", "VoiceInput", "OfflineTools").forEachIndexed { index, mode ->
            db.execSQL(
                "INSERT OR IGNORE INTO skbfun(name, isKeep, position) VALUES(?, 0, ?)",
                arrayOf<Any>(mode, index + 26)
            )
        }
    }
}
