/*
 * Defines the Room database, with six entity tables at schema version 8 and no exported schema,
 * and holds one process-wide instance that is built when the companion object is first used. Room
 * generates the abstract DAO accessors. The alias functions and properties only forward to those
 * accessors, so every name for a DAO returns whatever its accessor returns. The builder registers
 * seven migrations and a callback before build(), so an existing file at an older registered
 * version is upgraded on open.
 */
package com.solravex.imemodule.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.solravex.imemodule.application.ImeSdkApplication
import unnamed.Clipboard
import unnamed.ClipboardDao
import unnamed.BlessingDao
import unnamed.DatabaseCallback
import unnamed.ExtraDao
import unnamed.FestivalReminder
import unnamed.FunItemDao
import unnamed.Migration2To3
import unnamed.Migration5To6
import unnamed.Migration6To7
import unnamed.Migration7To8
import unnamed.KeyboardFunMigration4To5
import unnamed.Phrase
import unnamed.PhraseDao
import unnamed.PhraseTableMigration
import unnamed.TextEditMigration3To4
import unnamed.SideSymbol
import unnamed.SkbFunction
import unnamed.ToolbarDao
import unnamed.UsedSymbol
import unnamed.UsedSymbolDao

/**
 * 输入法数据库 Room 定义。
 */
@Database(
    entities = [Clipboard::class, Phrase::class, SkbFunction::class, FestivalReminder::class, SideSymbol::class, UsedSymbol::class],
    version = 8,
    exportSchema = false
)
abstract class DataBaseKT : RoomDatabase() {
    abstract fun clipboardDao(): ClipboardDao
    abstract fun blessingDao(): BlessingDao
    abstract fun phraseDao(): PhraseDao
    abstract fun extraDao(): ExtraDao
    abstract fun funItemDao(): FunItemDao

    abstract fun usedSymbolDao(): UsedSymbolDao

    abstract fun toolbarDao(): ToolbarDao

    // The DAOs as callers name them: getDao1..5 follow the order above.
    fun getDao1(): ClipboardDao = clipboardDao()
    fun getDao2(): BlessingDao = blessingDao()
    fun getDao3(): PhraseDao = phraseDao()
    /**
     * Several names reach one DAO: getDao3 and dao3 both give PhraseDao, and getDao4,
     * getSideSymbolDao, symbolDao and dao4 all give ExtraDao.
     */
    fun dao3(): PhraseDao = phraseDao()
    fun getDao4(): ExtraDao = extraDao()
    fun getSideSymbolDao(): ExtraDao = extraDao()
    fun symbolDao(): ExtraDao = extraDao()
    fun getDao5(): FunItemDao = funItemDao()
    val dao: ClipboardDao get() = clipboardDao()
    val dao4: ExtraDao @JvmName("dao4") get() = extraDao()
    val dao5: FunItemDao @JvmName("dao5") get() = funItemDao()

    /**
     * The instance initializer runs when the companion class loads and reads
     * ImeSdkApplication.context at that moment, so that context must already be set.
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

        // This returns the same object as the @JvmField instance. It exists so Java callers can
        // use a static getInstance() call.
        @JvmStatic
        fun getInstance(): DataBaseKT = instance
    }
}
