package com.solravex.imemodule.database

import androidx.room.Room
import androidx.room.RoomDatabase
import com.solravex.imemodule.application.ImeSdkApplication
import unnamed.ClipboardDao
import unnamed.BlessingDao
import unnamed.DatabaseCallback
import unnamed.ExtraDao
import unnamed.FunItemDao
import unnamed.Migration2To3
import unnamed.Migration5To6
import unnamed.Migration6To7
import unnamed.Migration7To8
import unnamed.KeyboardFunMigration4To5
import unnamed.PhraseDao
import unnamed.PhraseTableMigration
import unnamed.TextEditMigration3To4
import unnamed.UsedSymbolDao

/**
 * 输入法数据库 Room 定义。
 */
abstract class DataBaseKT : RoomDatabase() {
    abstract fun clipboardDao(): ClipboardDao
    abstract fun blessingDao(): BlessingDao
    abstract fun phraseDao(): PhraseDao
    abstract fun extraDao(): ExtraDao
    abstract fun funItemDao(): FunItemDao

    abstract fun usedSymbolDao(): UsedSymbolDao

    /**
     * The instance is built when the companion is first touched, so ImeSdkApplication.context must
     * be set by then. No destructive fallback is configured, so Room needs an unbroken migration
     * chain from the stored version to the current one. Without it, opening fails. Main-thread
     * queries are allowed, so DAO calls from UI code don't throw.
     */
    companion object {
        /**
         * 全局单例；注册迁移与回调，并允许主线程查询。
         */
        @JvmField
        val instance: DataBaseKT =
           Room.databaseBuilder(
                ImeSdkApplication.context,
                DataBaseKT::class.java,
                "ime_db"
            )
                .allowMainThreadQueries()
                .addMigrations(PhraseTableMigration())
                .addMigrations(Migration2To3())
                .addMigrations(TextEditMigration3To4())
                .addMigrations(KeyboardFunMigration4To5())
                .addMigrations(Migration5To6())
                .addMigrations(Migration6To7())
                .addMigrations(Migration7To8())
                .addCallback(DatabaseCallback())
                .build()
    }
}
